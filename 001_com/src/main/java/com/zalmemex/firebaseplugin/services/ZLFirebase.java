/*
 * Receives new device tokens and push messages as the app's FirebaseMessagingService and passes
 * them to listeners kept in static fields, which the game sets through the static setters. Once
 * setActivity has stored an activity, each callback is posted to that activity's UI thread; before
 * that it runs on the service's own thread.
 */
package com.zalmemex.firebaseplugin.services;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Firebase messaging service: new device tokens and push messages go to the listeners the game
 * set, on the game's UI thread once setActivity was called.
 */
public class ZLFirebase extends FirebaseMessagingService {
    private static final String TAG = "ZLFirebase";
    private static Activity sActivity;
    private static ZLFirebaseInterface.TokenRefresh sTokenRefresh;
    private static ZLFirebaseInterface.Notification sNotification;

    /** Starts Firebase for the game's activity. */
    public static void setActivity(Activity activity) {
        sActivity = activity;
        FirebaseApp.initializeApp(activity);
    }

    public static void setFirebaseTokenRefreshListener(ZLFirebaseInterface.TokenRefresh listener) {
        sTokenRefresh = listener;
    }

    public static void setFirebaseNotificationListener(ZLFirebaseInterface.Notification listener) {
        sNotification = listener;
    }

    private static void runOnGameThread(Runnable r) {
        if (sActivity != null) {
            sActivity.runOnUiThread(r);
        } else {
            r.run();
        }
    }

    @Override
    public void onNewToken(final String token) {
        Log.i(TAG, "onNewToken " + token);
        // Read once into a local, so a listener replaced meanwhile does not change which one is
        // called.
        final ZLFirebaseInterface.TokenRefresh listener = sTokenRefresh;
        if (listener != null) {
            runOnGameThread(() -> listener.onTokenRefresh(token));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Copied into a new map so title and body can be added; they overwrite data keys of the
        // same names when the message has a notification part.
        final Map<String, String> params = new HashMap<>(message.getData());
        if (message.getNotification() != null) {
            params.put("title", message.getNotification().getTitle());
            params.put("body", message.getNotification().getBody());
        }
        Log.i(TAG, "onMessageReceived " + params);
        final ZLFirebaseInterface.Notification listener = sNotification;
        if (listener != null) {
            runOnGameThread(() -> listener.onNotification(params));
        }
    }
}
