/*
 * Turns the server's receipt check reply into one yes/no answer for the waiting callback, so the
 * caller can decide whether to consume the purchase. The reply path and the failure path each call
 * the callback once when it is set.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

/**
 * Handles the receipt check reply ("rescode"): the callback is told whether the purchase may be
 * consumed, by ZLGooglePay.checkGooglePayErrorCode. A network failure leaves it unconsumed.
 */
public class CheckGoogleReceiptResponse implements HttpResponseListener {

    protected Activity mContext;
    protected ZLCompleteCallback mCallback;

    public CheckGoogleReceiptResponse(Activity context, ZLCompleteCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("CheckGoogleReceiptResponse=" + response);
        String rescode = StringUtil.formatString(JSONUtil.getStringMap(response).get("rescode"));
        // The code is tested for empty before checkGooglePayErrorCode is asked, so an empty
        // rescode gives false.
        boolean consume = !rescode.isEmpty() && ZLGooglePay.getInstance().checkGooglePayErrorCode(rescode);
        if (mCallback != null) {
            mCallback.onComplete(consume);
        }
    }

    @Override
    public void onError(String errorCode) {
        LogUtil.LogE("CheckGoogleReceiptResponse onError " + errorCode);
        // The callback may be null; when set it hears false, which leaves the purchase unconsumed.
        if (mCallback != null) {
            mCallback.onComplete(false);
        }
    }
}
