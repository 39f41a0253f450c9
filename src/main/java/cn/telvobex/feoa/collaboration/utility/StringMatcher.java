/*
 * Case-insensitive lookup of a string in an array of candidates.
 */
package cn.telvobex.feoa.collaboration.utility;

public class StringMatcher {
    // 忽略大小写的包含
    public static boolean containsIgnoreCase(String target, String[] tokens) {
        // Gives true only when target equals some token in full, ignoring case, e.g. ".PDF"
        // matches ".pdf" but "a.pdf" does not. A null target gives false.
        boolean contains = false;
        if (target != null) {
            for (int i = 0; i < tokens.length; i++) {
                if (target.equalsIgnoreCase(tokens[i])) {
                    contains = true;
                }
            }
        }
        return contains;
    }
}
