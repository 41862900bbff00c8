package com.fennolor.sharesdk;

import android.util.Log;

/**
 * Log lines of the third-party layer; debug and info only when debugging is on, errors always.
 */
public class ZLThirdLogUtil {
    private static final String TAG = "ZLThirdSDK";
    private static boolean sIsDebug = false;

    public static void setIsDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    public static void logD(String msg) {
        if (sIsDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void logI(String msg) {
        if (sIsDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
