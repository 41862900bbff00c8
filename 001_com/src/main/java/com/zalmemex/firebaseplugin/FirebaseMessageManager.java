/*
 * Thin layer over FirebaseMessaging: topic subscription and token requests complete
 * asynchronously, and their outcomes become a state code plus text for one listener interface.
 * Unsubscribing tells the game nothing and only writes its outcome to the log.
 */
package com.zalmemex.firebaseplugin;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push topics {topic} and the device token. The listener gets 1 with the subscription result
 * {topic, isSuccess[, errorMsg]}, 0 with the token, or -1 with the error when there is none.
 */
public class FirebaseMessageManager {
    private static final String TAG = "FirebaseMessageManager";
    private static final FirebaseMessageManager INSTANCE = new FirebaseMessageManager();

    public static FirebaseMessageManager getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(HashMap<String, String> params, final FirebaseMessageListener listener) {
        final String topic = params.get("topic");
        // Every completed task, successful or not, yields one state 1 call carrying the topic,
        // with an empty string in place of a null topic.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            JSONObject result = new JSONObject();
            try {
                result.put("topic", topic == null ? "" : topic);
                result.put("isSuccess", task.isSuccessful());
                if (!task.isSuccessful()) {
                    // errorMsg is added only on failure, as the exception's message, or the text
                    // null when the message is null.
                    result.put("errorMsg", String.valueOf(task.getException().getMessage()));
                }
            } catch (JSONException e) {
                Log.e(TAG, "subscribeToTopic result", e);
            }
            listener.onListener(1, result.toString());
        });
    }

    public void unsubscribeFromTopic(HashMap<String, String> params) {
        final String topic = params.get("topic");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task ->
                Log.i(TAG, "unsubscribeFromTopic " + topic + " " + task.isSuccessful()));
    }

    public void getFirebaseMessageToken(final FirebaseMessageListener listener) {
        // Success gives state 0 with the token itself as the text; failure gives -1 with the error
        // message.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onListener(0, task.getResult());
            } else {
                listener.onListener(-1, String.valueOf(task.getException().getMessage()));
            }
        });
    }
}
