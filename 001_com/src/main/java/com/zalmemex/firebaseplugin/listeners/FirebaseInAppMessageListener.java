package com.zalmemex.firebaseplugin.listeners;

/**
 * Firebase plugin answer: an in-app message to show (state 0, the message as JSON text).
 */
public interface FirebaseInAppMessageListener {
    void onListener(int state, String result);
}
