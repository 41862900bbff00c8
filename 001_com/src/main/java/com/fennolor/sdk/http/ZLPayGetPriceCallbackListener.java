package com.fennolor.sdk.http;

import java.util.Map;

/**
 * Product prices by product id.
 */
public interface ZLPayGetPriceCallbackListener {
    void onGetPriceCallBack(Map<String, String> priceMap);
}
