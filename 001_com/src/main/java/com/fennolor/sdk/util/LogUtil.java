/*
 * Wraps Android logging under one tag, prefixing each message with the frame that called it. Each
 * call is printed only when ZLConfigUtil's static level is high enough: 1 for errors, 2 for debug,
 * 3 for info. With the default level of 0, nothing is printed.
 */
package com.fennolor.sdk.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "FennolorSDK";

    public static void LogE(String msg) {
        if(ZLConfigUtil.getCanShowLog(1))
        {
            try {
                Log.e(TAG, getCallStackInfo() + "----:" + msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void LogD(String msg) {
        if(ZLConfigUtil.getCanShowLog(2))
        {
            try {
                Log.d(TAG, getCallStackInfo() + "----:" + msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void LogI(String msg) {
        if(ZLConfigUtil.getCanShowLog(3))
        {
            try {
                Log.i(TAG, getCallStackInfo() + "----:" + msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The level check here and in LogE(msg) both use level 1, and the exception's stack trace is
     * printed only when that check passes.
     */
    public static void LogE(String msg, Exception ex) {
        if(ZLConfigUtil.getCanShowLog(1))
        {
            try {
                LogE(msg);
                ex.printStackTrace();
            } catch (Exception logEx) {
                logEx.printStackTrace();
            }
        }
    }

    /**
     * The stack reads getStackTrace, getCallStackInfo, the LogUtil.Log* frames, then the caller.
     * For LogE(msg, ex), both LogE frames match, so the frame after the second one is returned.
     */
    private static String getCallStackInfo() {
        //get calltrace
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        boolean thisMethodFlag = false;
        // the caller is the first frame after the LogUtil.Log* frames
        for (StackTraceElement element:elements){
            String callMethod = element.getClassName()+"."+element.getMethodName();
            if (callMethod.contains("com.fennolor.sdk.util.LogUtil.Log")) {
                thisMethodFlag = true;
            } else if (thisMethodFlag) {
                return element.toString();
            }
        }
        return "";
    }
}
