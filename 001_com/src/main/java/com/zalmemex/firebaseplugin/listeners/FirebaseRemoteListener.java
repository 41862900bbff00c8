package com.zalmemex.firebaseplugin.listeners;

/**
 * Firebase plugin answer: remote config fetch: 0 done {isSuccess}.
 */
public interface FirebaseRemoteListener {
    void onListener(int state, String result);
}
