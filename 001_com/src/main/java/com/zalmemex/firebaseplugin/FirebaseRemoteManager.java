/*
 * Drives the shared FirebaseRemoteConfig instance: defaults come from an XML resource,
 * fetchAndActive fetches and applies server values, and getParam reads one value as text in the
 * requested type. Values read before activation come from the defaults, or the type's static
 * default when a key has none.
 */
package com.zalmemex.firebaseplugin;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote Config: defaults from an XML resource, fetch and activate (the listener gets 0 {isSuccess}), and
 * values by {paramKey, paramType}: type "1" boolean, "2" long, "3" double, anything else a string.
 */
public class FirebaseRemoteManager {
    private static final String TAG = "FirebaseRemoteManager";
    private static final FirebaseRemoteManager INSTANCE = new FirebaseRemoteManager();

    public static FirebaseRemoteManager getInstance() {
        return INSTANCE;
    }

    /** @param resId an XML resource holding a defaultsMap */
    public void setDefaultsAsync(int resId) {
        // Failure is only logged; the game is not told.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(resId).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e(TAG, "setDefaultsAsync: no defaults in resource " + resId, task.getException());
            }
        });
    }

    public void fetchAndActive(Activity activity, final FirebaseRemoteListener listener) {
        // The completion listener is bound to the activity, so it is dropped if the activity stops
        // first, and then the game gets no answer.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, task -> {
            JSONObject result = new JSONObject();
            try {
                result.put("isSuccess", task.isSuccessful());
            } catch (JSONException e) {
                Log.e(TAG, "fetchAndActive result", e);
            }
            listener.onListener(0, result.toString());
        });
    }

    public String getParam(Map<String, String> params) {
        String key = params.get("paramKey");
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // String.valueOf turns a missing paramType into the text null, which falls to the string
        // case; for example paramType 2 with a stored value of 5 returns the text 5.
        switch (String.valueOf(params.get("paramType"))) {
            case "1":
                return String.valueOf(config.getBoolean(key));
            case "2":
                return String.valueOf(config.getLong(key));
            case "3":
                return String.valueOf(config.getDouble(key));
            default:
                return config.getString(key);
        }
    }
}
