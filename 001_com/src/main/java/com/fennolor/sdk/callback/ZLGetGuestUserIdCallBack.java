package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Background guest login result: state "0" with the account fields, or a negative state and msg.
 */
public interface ZLGetGuestUserIdCallBack {
    void onGetUserIdCallBack(HashMap<String, String> result);
}
