/*
 * Replacement for Sauron Software's "Java Base64" library (it.sauronsoftware.base64.Base64),
 * which is not served: the same static encode/decode over byte arrays, standard alphabet with
 * "=" padding, no line breaks; decoding skips white space.
 */
package it.sauronsoftware.base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 2045 alphabet) encoder and decoder.
 */
public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final int[] VALUES = new int[128];

    static {
        java.util.Arrays.fill(VALUES, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = i;
        }
    }

    private Base64() {
    }

    /** Encodes bytes to Base64 text (as ASCII bytes). */
    public static byte[] encode(byte[] bytes) {
        StringBuilder out = new StringBuilder((bytes.length + 2) / 3 * 4);
        int i = 0;
        while (i + 3 <= bytes.length) {
            int n = (bytes[i] & 0xff) << 16 | (bytes[i + 1] & 0xff) << 8 | (bytes[i + 2] & 0xff);
            out.append(ALPHABET[n >>> 18]).append(ALPHABET[n >>> 12 & 63])
                    .append(ALPHABET[n >>> 6 & 63]).append(ALPHABET[n & 63]);
            i += 3;
        }
        int rest = bytes.length - i;
        if (rest == 1) {
            int n = (bytes[i] & 0xff) << 16;
            out.append(ALPHABET[n >>> 18]).append(ALPHABET[n >>> 12 & 63]).append("==");
        } else if (rest == 2) {
            int n = (bytes[i] & 0xff) << 16 | (bytes[i + 1] & 0xff) << 8;
            out.append(ALPHABET[n >>> 18]).append(ALPHABET[n >>> 12 & 63])
                    .append(ALPHABET[n >>> 6 & 63]).append('=');
        }
        byte[] result = new byte[out.length()];
        for (int k = 0; k < result.length; k++) {
            result[k] = (byte) out.charAt(k);
        }
        return result;
    }

    /**
     * Decodes Base64 text (as ASCII bytes). White space is skipped; any other character outside
     * the alphabet, or a wrong length, throws RuntimeException.
     */
    public static byte[] decode(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 3 / 4);
        int buffer = 0;
        int count = 0;
        int padding = 0;
        for (byte b : bytes) {
            char c = (char) (b & 0xff);
            if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                continue;
            }
            int value;
            if (c == '=') {
                padding++;
                value = 0;
            } else if (padding > 0 || c >= 128 || VALUES[c] < 0) {
                throw new RuntimeException("Bad base64 input character '" + c + "'");
            } else {
                value = VALUES[c];
            }
            buffer = buffer << 6 | value;
            count++;
            if (count == 4) {
                out.write(buffer >>> 16 & 0xff);
                if (padding < 2) {
                    out.write(buffer >>> 8 & 0xff);
                }
                if (padding < 1) {
                    out.write(buffer & 0xff);
                }
                buffer = 0;
                count = 0;
            }
        }
        if (count != 0 || padding > 2) {
            throw new RuntimeException("Bad base64 input length");
        }
        return out.toByteArray();
    }
}
