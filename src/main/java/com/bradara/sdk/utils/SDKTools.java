/*
 * Produces random alphanumeric strings from one shared SecureRandom.
 */
package com.bradara.sdk.utils;

import java.security.SecureRandom;

public class SDKTools {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    // n random letters and digits
    public static String randomPassword(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn uniformly from the 62 entries of CHARS. An n of 0 gives an
            // empty string, and a negative n throws from the StringBuilder constructor.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
