package com.zalmemex.firebaseplugin.listeners;

/**
 * Firebase plugin answer: messaging results: 0 the device token, -1 no token (the error), 1 a topic subscription {topic, isSuccess[, errorMsg]}.
 */
public interface FirebaseMessageListener {
    void onListener(int state, String result);
}
