package com.fennolor.sharesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a platform's custom action, as a string map.
 */
public interface ZLThirdSDKCustomActionCallback {
    void onCustomActionCallback(HashMap<String, String> params);

    /** The SDK classes fill a Map; it is handed on as the HashMap the callers implement. */
    default void onCustomActionCallback(Map<String, String> params) {
        onCustomActionCallback(new HashMap<String, String>(params));
    }
}
