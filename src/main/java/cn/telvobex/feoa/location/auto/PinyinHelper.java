package cn.telvobex.feoa.location.auto;

import java.nio.charset.Charset;

/**
 * Gives the pinyin initial of a Chinese character, for sorting people by name and for the section
 * letters of the person lists. GB2312 orders its level-1 characters by pinyin, so the initial is
 * found by where the character's GB2312 code falls among the codes where each initial starts.
 * <p>
 * The result is one lower-case letter: the initial for a level-1 Chinese character, the letter
 * itself for a Latin letter, and "#" for anything else (digits, symbols, rare characters), which
 * the person lists sort last.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * GB2312 codes where the characters of each initial start; the last one is where level 1 ends.
     * There are no syllables starting with i, u or v.
     */
    private static final int[] INITIAL_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    };
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'w', 'x', 'y', 'z'
    };

    private PinyinHelper() {
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * The pinyin initial of the first character of text, e.g. "w" for "王"; "#" when it has none.
     */
    public String getPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return "#";
        }
        char c = text.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toLowerCase(c));
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return "#";
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < INITIAL_STARTS[0] || code >= INITIAL_STARTS[INITIAL_STARTS.length - 1]) {
            return "#";
        }
        for (int i = INITIALS.length - 1; i >= 0; i--) {
            if (code >= INITIAL_STARTS[i]) {
                return String.valueOf(INITIALS[i]);
            }
        }
        return "#";
    }
}
