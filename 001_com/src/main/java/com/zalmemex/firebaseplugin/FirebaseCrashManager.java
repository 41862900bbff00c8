package com.zalmemex.firebaseplugin;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * What goes with a crash report: the user {userId}, custom keys (every name/value pair) and log lines
 * {log}. Each call answers 0 when kept, -1 when the needed value is missing.
 */
public class FirebaseCrashManager {
    private static final FirebaseCrashManager INSTANCE = new FirebaseCrashManager();

    public static FirebaseCrashManager getInstance() {
        return INSTANCE;
    }

    public int setUserId(HashMap<String, String> params) {
        String userId = params.get("userId");
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }
        FirebaseCrashlytics.getInstance().setUserId(userId);
        return 0;
    }

    public int setCustomCrashKey(HashMap<String, String> params) {
        if (params.isEmpty()) {
            return -1;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            FirebaseCrashlytics.getInstance().setCustomKey(e.getKey(), e.getValue());
        }
        return 0;
    }

    public int setCustomCrashLog(HashMap<String, String> params) {
        String log = params.get("log");
        if (TextUtils.isEmpty(log)) {
            return -1;
        }
        FirebaseCrashlytics.getInstance().log(log);
        return 0;
    }
}
