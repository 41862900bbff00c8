package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Device id result: state ("0" fresh, "1" cached or refused, "-1" bad arguments), msg, deviceId.
 */
public interface ZLGetDeviceIdCallBack {
    void onGetDeviceIdCallBack(HashMap<String, String> result);
}
