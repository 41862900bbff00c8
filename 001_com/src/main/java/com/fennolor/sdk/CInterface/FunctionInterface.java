/*
 * Dispatches a named function call to a handler that returns its string result directly, with no
 * callback: "bugly" stores crash-report user data and "getPackageName" reads the package name,
 * both through the shared CInterface.mActivity.
 */
package com.fennolor.sdk.CInterface;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

/**
 * Function调用的接口
 * Function不需要回调
 */
public class FunctionInterface {
    /**
     * Only the two names that action routes return true; dict is not read here.
     */
    public static boolean hasHandler(String functionName, HashMap<String, String> dict) {
        if (functionName.equals("bugly")) {
            return true;
        } else if (functionName.equals("getPackageName")) {
            return true;
        }
        return false;
    }
    public static String action(String functionName, HashMap<String, String> dict) {
        if (functionName.equals("bugly")) {
            return buglyAction(functionName, dict);
        } else if (functionName.equals("getPackageName")) {
            return getPackageNameAction();
        }
        // Unknown names give an empty string rather than null.
        return "";
    }

    public static String buglyAction(String functionName, HashMap<String, String> dict) {
        if (!functionName.equals("bugly")) {
            return "";
        }
        String action = dict.get("action");
        // dict must hold "action", since a missing key leaves action null and this equals call
        // throws.
        if(action.equals("setUserData")) {
            String key = dict.get("userkey");
            String value = dict.get("uservalue");
            // Without an activity the key/value pair is dropped, and the result is empty either
            // way.
            if (CInterface.mActivity != null) {
                CrashReport.putUserData(CInterface.mActivity, key, value);
            }
        }
        return "";
    }

    public static String getPackageNameAction() {
        // Gives an empty string until CInterface.mActivity has been set.
        if (CInterface.mActivity == null) {
            return "";
        }
        return CInterface.mActivity.getPackageName();
    }
}
