/*
 * Replaces Firebase In-App Messaging's display component, so Firebase draws no message and each
 * one is handed to the game as JSON text. The component is one per messaging instance, so a new
 * call replaces the previous listener.
 */
package com.zalmemex.firebaseplugin;

import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app messages are shown by the game: each one goes to the listener as state 0 with
 * {campaignId, campaignName, data}, and counts as shown.
 */
public class FirebaseInAppMessageManager {
    private static final String TAG = "FirebaseInAppMessageManager";
    private static final FirebaseInAppMessageManager INSTANCE = new FirebaseInAppMessageManager();

    public static FirebaseInAppMessageManager getInstance() {
        return INSTANCE;
    }

    public void setFirebaseInAppMessageListener(final FirebaseInAppMessageListener listener) {
        FirebaseInAppMessaging.getInstance().setMessageDisplayComponent((message, callbacks) -> {
            JSONObject json = new JSONObject();
            try {
                json.put("campaignId", message.getCampaignMetadata().getCampaignId());
                json.put("campaignName", message.getCampaignMetadata().getCampaignName());
                json.put("data", new JSONObject(message.getData()));
            } catch (JSONException e) {
                Log.e(TAG, "in-app message", e);
            }
            listener.onListener(0, json.toString());
            // Reported right after the listener returns, so Firebase records the impression
            // whether or not the game shows the message.
            callbacks.impressionDetected();
        });
    }
}
