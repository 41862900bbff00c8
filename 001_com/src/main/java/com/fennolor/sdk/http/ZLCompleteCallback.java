package com.fennolor.sdk.http;

/**
 * Outcome of a step, such as a receipt check.
 */
public interface ZLCompleteCallback {
    void onComplete(boolean result);
}
