package cn.telvobex.feoa.commonality.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        if (isEmpty(text)) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text is an optionally signed decimal integer that fits in an int, e.g. "12" or
     * "-3". Null, blank and "1.5" give false.
     */
    public static boolean isInteger(String text) {
        if (isBlank(text)) {
            return false;
        }
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Turns full-width characters (U+FF01..U+FF5E, e.g. "（" or "Ａ") into their half-width forms
     * and the ideographic space into a plain space, so names mixing both widths draw the same.
     * Null gives "".
     */
    public static String normalizePunctuation(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }
}
