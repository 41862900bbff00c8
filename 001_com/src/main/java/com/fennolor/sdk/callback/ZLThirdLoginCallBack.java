package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Stand-alone third-party login: thirdUserId, thirdToken, extra and msg, or the platform and why
 * it failed.
 */
public interface ZLThirdLoginCallBack {
    void onSuccess(HashMap<String, String> result);

    void onFail(String code, String msg);
}
