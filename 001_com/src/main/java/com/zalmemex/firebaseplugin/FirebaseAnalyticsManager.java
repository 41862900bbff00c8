/*
 * Wraps one FirebaseAnalytics instance created lazily from the application with double-checked
 * locking on a volatile field, so the first getInstance call fixes it and later application
 * arguments are ignored. Events arrive as flat string maps whose eventName entry names the event
 * and whose other entries become string parameters.
 */
package com.zalmemex.firebaseplugin;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Game events and user facts for Firebase Analytics. An event is {eventName, its parameters...}; user
 * properties are name/value pairs; the user id is {userId}.
 */
public class FirebaseAnalyticsManager {
    private static final String TAG = "FirebaseAnalyticsManager";
    private static volatile FirebaseAnalyticsManager single;
    private final FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsManager(Application application) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    public static FirebaseAnalyticsManager getInstance(Application application) {
        if (single == null) {
            synchronized (FirebaseAnalyticsManager.class) {
                if (single == null) {
                    single = new FirebaseAnalyticsManager(application);
                }
            }
        }
        return single;
    }

    public void logEventToFirebase(Map<String, String> params) {
        // Copied so removing eventName leaves the caller's map untouched; for example {eventName:
        // level_up, level: 3} logs level_up with the single parameter level set to the text 3.
        Map<String, String> eventParams = new HashMap<>(params);
        String eventName = eventParams.remove("eventName");
        // A missing or empty name only logs an error; nothing is sent.
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "logEventToFirebase: eventName is empty");
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : eventParams.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void setUserPropertyToFirebase(HashMap<String, String> params) {
        // Each pair is sent as its own user property, in the HashMap's undefined order.
        for (Map.Entry<String, String> e : params.entrySet()) {
            mFirebaseAnalytics.setUserProperty(e.getKey(), e.getValue());
        }
    }

    public void setUserIDToFirebase(HashMap<String, String> params) {
        mFirebaseAnalytics.setUserId(params.get("userId"));
    }
}
