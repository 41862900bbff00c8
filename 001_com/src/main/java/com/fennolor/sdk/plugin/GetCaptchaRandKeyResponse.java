/*
 * Chains two requests. This listener handles the rand key reply, then posts a second request to
 * verifyUrl and handles that reply in an anonymous listener. Both replies share showError, and a
 * network failure on either goes to onError, so each failure closes the dialog and shows a
 * message. The constructor's values are used only to build the second request.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * First step of an e-mail code ("retcode"/"errormsg"): with the rand key from the reply it asks
 * verifyUrl to send the code for the given purpose ("register" or "getbackpasswd"). When the code
 * is on its way the callback gets 0 and the reply.
 */
public class GetCaptchaRandKeyResponse implements HttpResponseListener {

    protected Activity mContext;
    protected String username;
    protected String account;
    protected String accountType;
    protected String verifyUrl;
    protected String operation;
    protected ZLCallbackListener callback;

    public GetCaptchaRandKeyResponse(Activity context, String username, String account, String accountType,
                                     String verifyUrl, String operation, ZLCallbackListener callback) {
        mContext = context;
        this.username = username;
        this.account = account;
        this.accountType = accountType;
        this.verifyUrl = verifyUrl;
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("GetCaptchaRandKeyResponse=" + response);
        Map<String, String> map = JSONUtil.getStringMap(response);
        // Only the exact text "0" passes, so a missing retcode also fails here.
        if (!"0".equals(map.get("retcode"))) {
            showError(map);
            return;
        }
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "username", username,
                accountType, account,
                "randkey", map.get("randkey"),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "operation_name", operation,
                "sig", FennoLorSDK.getLocalSignature());
        // Posted straight from onResponse, which AsyncTask runs on the main thread, as HttpUtil
        // requires.
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + verifyUrl, paramTable, new HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                LogUtil.LogD("GetCaptchaRandKeyResponse code=" + response);
                Map<String, String> codeMap = JSONUtil.getStringMap(response);
                if (!"0".equals(codeMap.get("retcode"))) {
                    showError(codeMap);
                    return;
                }
                // On this path the dialog closes only on success; the failure paths close it
                // inside showError or onError.
                FennoLorSDK.closeDailog();
                if (callback != null) {
                    callback.onResponse(0, response);
                }
            }

            @Override
            public void onError(String error) {
                // A network failure of the second request is handled like one of the first.
                GetCaptchaRandKeyResponse.this.onError(error);
            }
        });
    }

    /**
     * Closes the dialog before checkErrorType runs. When that returns true nothing is shown;
     * otherwise ErrorConstant builds the message from the code and the server's errormsg.
     */
    private void showError(Map<String, String> map) {
        FennoLorSDK.closeDailog();
        String retcode = StringUtil.formatString(map.get("retcode"));
        if (FennoLorSDK.checkErrorType(retcode)) {
            return;
        }
        FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(map.get("errormsg"))), "", null);
    }

    @Override
    public void onError(String errorCode) {
        FennoLorSDK.closeDailog();
        // errorCode is a resource name, so it is turned into a message.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorCode), "", null);
    }
}
