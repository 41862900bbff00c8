package com.fennolor.sdk.http;

/**
 * Pay results: state 8 success, 9 fail, 10 cancel, 20 pending, 21/22 consume, 23 already owned.
 */
public interface ZLPayCallbackListener {
    void onResponse(int state, String billId, String orderId);
}
