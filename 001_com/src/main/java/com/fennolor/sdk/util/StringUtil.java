/*
 * Null-safe string checks, regex format checks, request tables built from key/value pairs, and key
 * listeners that limit which characters an input field accepts.
 */
package com.fennolor.sdk.util;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe: null gives "".
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    /**
     * A non-negative decimal number such as "6" or "0.99".
     */
    public static boolean isNumberic(String str) {
        // Only digits with an optional fractional part: "-1", "1e3" and "1." fail.
        return !isEmpty(str) && str.matches("\\d+(\\.\\d+)?");
    }

    public static boolean isEmailAddr(String str) {
        return !isEmpty(str) && EMAIL.matcher(str).matches();
    }

    /**
     * Request table from alternating keys and values. A null value is stored as "", since a
     * Hashtable holds no nulls.
     */
    public static Hashtable<String, String> ofTable(String... keyValues) {
        Hashtable<String, String> table = new Hashtable<>();
        // An odd trailing key has no value and is dropped: ("a", "1", "b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            table.put(keyValues[i], formatString(keyValues[i + 1]));
        }
        return table;
    }

    public static KeyListener createAccountKeyFilter() {
        return filter("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_@.-");
    }

    public static KeyListener createPasswordKeyFilter() {
        return filter("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_!@#$%^&*.-");
    }

    public static KeyListener createCaptchaKeyFilter() {
        return filter("0123456789");
    }

    /**
     * The DigitsKeyListener subclass drops any typed or pasted character that is not in accepted.
     */
    private static KeyListener filter(final String accepted) {
        return new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return accepted.toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        };
    }
}
