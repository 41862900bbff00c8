package com.fennolor.sdk.util;

import android.app.Application;

/**
 * Work-arounds applied at process start.
 */
public class BugFixUtils {

    private static final String[] FACEBOOK_PREFERENCES = {
            "com.facebook.sdk.appEventPreferences",
            "com.facebook.sdk.attributionTracking",
            "com.facebook.internal.preferences.APP_SETTINGS"};

    /**
     * The Facebook SDK reads its preference files on the main thread during start-up; a slow disk
     * then stalls it into an ANR. Loading them on a background thread first leaves them cached.
     */
    public static void fixFaceBookAnr(final Application app) {
        if (app == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String name : FACEBOOK_PREFERENCES) {
                    app.getSharedPreferences(name, Application.MODE_PRIVATE).getAll();
                }
            }
        }, "FacebookPreferencesPreload").start();
    }
}
