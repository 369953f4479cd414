package com.telvovex.sdk.common.ui.format;

/**
 * Characters a user name may hold: letters, digits and the underscore.
 */
public class InputCharFilter {
    private static final String ACCEPTED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_";

    public static char[] getAcceptedChars() {
        return ACCEPTED.toCharArray();
    }
}
