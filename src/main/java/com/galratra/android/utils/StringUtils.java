/*
 * Stateless helpers. The three digest methods share one private routine that hashes the text's
 * UTF-8 bytes and hex-encodes the result.
 */
package com.galratra.android.utils;

import java.security.MessageDigest;

/**
 * Small string helpers: emptiness checks, digests and the grouped display of numeric ids.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Digits in groups of three from the right, separated by spaces: 123456789 gives
     * "123 456 789", 1234 gives "1 234".
     */
    public static String formatGroupedNumber(int number) {
        String digits = String.valueOf(number);
        StringBuilder builder = new StringBuilder();
        // A leading minus is skipped as a group boundary, so -123456 gives "-123 456" rather than
        // "- 123 456".
        int start = digits.startsWith("-") ? 1 : 0;
        for (int i = 0; i < digits.length(); i++) {
            int left = digits.length() - i;
            // A space goes before any digit that has a multiple of three characters from it to the
            // end. For 12345, i = 2 leaves 3, giving "12 345".
            if (i > start && left % 3 == 0) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }

    public static String md5Lower(String text) {
        return digest("MD5", text);
    }

    public static String md5Upper(String text) {
        return digest("MD5", text).toUpperCase();
    }

    public static String sha1Hex(String text) {
        return digest("SHA-1", text);
    }

    /**
     * Lower-case hex of the UTF-8 bytes' digest.
     */
    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops sign extension, so byte -1 prints "ff" and byte 10
                // prints "0a", two digits each.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // An unknown algorithm, a missing charset or a null text all surface as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
