package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of FennoLorSDK.bindThirdPlatformWithTokenExt: the saved account fields, or state and msg.
 */
public interface ZLBindThirdPlatformWithTokenExtCallBack {
    void onSuccess(HashMap<String, String> result);

    void onFail(HashMap<String, String> result);
}
