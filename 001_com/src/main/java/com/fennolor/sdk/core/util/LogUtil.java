package com.fennolor.sdk.core.util;

import android.util.Log;

/**
 * Logger of the UniSDK layer: tagged messages, written only while logging is on.
 */
public class LogUtil {
    private static boolean LOG = false;

    public static void setLOG(boolean log) {
        LOG = log;
    }

    public static void i(String tag, String msg) {
        if (LOG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            Log.e(tag, msg);
        }
    }
}
