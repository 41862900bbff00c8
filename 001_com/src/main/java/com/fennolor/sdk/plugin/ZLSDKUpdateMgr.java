/*
 * Builds one request table with the app id, local signature, SDK svn version and device id, posts
 * it asynchronously to the server's latest-version endpoint from the activity's UI thread, and
 * turns the JSON reply's retcode into the callback's code. The listener is built before the post
 * so the Runnable only needs final locals.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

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
 * Game update check: asks the server for the latest version of this build (svn version of
 * channelSvnVersion.json). The callback gets 0 and the reply ({latest_version, need_update, url}),
 * the server's error code and message, or -1 and the network error.
 */
public class ZLSDKUpdateMgr {

    public static void checkGameUpdate(final Activity activity, final ZLCallbackListener callback) {
        // ofTable stores a null value as "", so a missing signature or device id is sent as an
        // empty parameter.
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "version", String.valueOf(FennoLorSDK.getSdkSvnVersion(activity)),
                "device_uuid", FennoLorSDK.getDeviceId());
        final HttpResponseListener response = new HttpResponseListener() {
            @Override
            public void onResponse(String result) {
                LogUtil.LogD("ZLSDKUpdateMgr=" + result);
                Map<String, String> map = JSONUtil.getStringMap(result);
                // A missing retcode becomes "", so the checks below never see null and "" counts
                // as an error.
                String retcode = StringUtil.formatString(map.get("retcode"));
                if ("0".equals(retcode)) {
                    callback.onResponse(0, result);
                } else if (!FennoLorSDK.checkErrorType(retcode)) {
                    // A numeric code is passed as is: "1003" gives 1003. "" or "abc" gives -1. A
                    // missing errormsg becomes "".
                    callback.onResponse(StringUtil.isNumberic(retcode) ? Integer.parseInt(retcode) : -1, StringUtil.formatString(map.get("errormsg")));
                }
            }

            @Override
            public void onError(String errorCode) {
                // Network failures give -1 with the listener's error text, the same code as a
                // reply with a non-numeric retcode.
                callback.onResponse(-1, errorCode);
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_latest_version", paramTable, response);
            }
        });
    }
}
