package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Hashtable;

/**
 * Handles the reply to cancelling the pending bill ("retcode"/"errormsg"). A cancelled bill is
 * dropped from the current pay info, so it is not cancelled twice; nothing is shown to the player.
 */
public class CancelBillResponse implements HttpResponseListener {

    protected Activity mContext;

    public CancelBillResponse(Activity context) {
        mContext = context;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("CancelBillResponse=" + response);
        if ("0".equals(JSONUtil.getStringMap(response).get("retcode"))) {
            Hashtable<String, String> payInfo = FennoLorSDK.get_curPayInfo();
            if (payInfo != null) {
                payInfo.remove("bill_id");
            }
        } else {
            LogUtil.LogE("CancelBillResponse cancel failed " + response);
        }
    }

    @Override
    public void onError(String errorCode) {
        LogUtil.LogE("CancelBillResponse onError " + errorCode);
    }
}
