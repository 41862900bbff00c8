package com.fennolor.sdk.http;

/**
 * Called once the data a request waits for (such as the signature) is there.
 */
public interface ZLGetHttpInfoCallbackListener {
    void onResponse();
}
