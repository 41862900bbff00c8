package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Device id result: state ("0" the id, "1" refused or failed, with the cached id, "-1" bad arguments), msg, deviceId.
 */
public interface ZLGetDeviceIdCallBack {
    void onGetDeviceIdCallBack(HashMap<String, String> result);
}
