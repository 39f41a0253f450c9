package cn.telvobex.feoa.commonality.util;

/**
 * Chinese title marks around a whole title, e.g. "《年度报告》" or "〈通知〉".
 */
public class TitleMarkUtils {
    private static final char[][] MARKS = {{'《', '》'}, {'〈', '〉'}};

    /**
     * True when the trimmed text starts with an opening title mark and ends with the matching
     * closing one. Null, "《" alone and "《a" give false.
     */
    public static boolean isWrappedInTitleMarks(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.length() < 2) {
            return false;
        }
        for (char[] mark : MARKS) {
            if (trimmed.charAt(0) == mark[0] && trimmed.charAt(trimmed.length() - 1) == mark[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text between the outer title marks, e.g. "《年度报告》" gives "年度报告". Text that
     * is not wrapped is returned unchanged.
     */
    public static String extractTitle(String text) {
        if (!isWrappedInTitleMarks(text)) {
            return text;
        }
        String trimmed = text.trim();
        return trimmed.substring(1, trimmed.length() - 1);
    }
}
