package com.fennolor.sdk.http;

/**
 * The SDK's result listener in the game: a code (see ZLSDKStatusCode) and its message.
 */
public interface ZLCallbackListener {
    void onResponse(int code, String msg);
}
