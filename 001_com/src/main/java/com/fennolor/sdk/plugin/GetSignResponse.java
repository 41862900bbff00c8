/*
 * Handles the reply to the signature request that FennoLorSDK.getSignaInfo sends. A retcode of "0"
 * stores the signature and its life in the account info and notifies the optional listener. On the
 * first success only, it also reports CONNECT_SUCCESS with the server index, unless the SDK runs
 * stand-alone. A transport error moves to the next server URL and asks again, reporting
 * CONNECT_ERROR once no URL is left.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

public class GetSignResponse implements HttpResponseListener {

    protected Activity mContext = null;
    protected ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener = null;

    public GetSignResponse(Activity activity, ZLGetHttpInfoCallbackListener callbackListener) {
        mContext = activity;
        zlGetHttpInfoCallbackListener = callbackListener;
    }

    @Override
    public void onResponse(String result) {
        LogUtil.LogD("GetSignResponse=" + result);
        // 将JSON返回的字符串转换为Map类型，方便处理
        Map<String, String> map = JSONUtil.getStringMap(result);
        FennoLorSDK.closeDailog();
        String retcode = map.get("retcode");
        if (retcode != null && !"".equals(retcode)) {
            if (retcode.equals("0")) {
                try {
                    // Stored before the listener runs, so the listener already sees the new
                    // signature.
                    FennoLorSDK.getAccountInfo().SaveSignature(map.get("sig"));
                    FennoLorSDK.getAccountInfo().SaveSignLife(map.get("life"));
                    if (zlGetHttpInfoCallbackListener != null) {
                        zlGetHttpInfoCallbackListener.onResponse();
                    }
                    // sdk_getsign_flag is set even in stand-alone mode, so later replies never
                    // report CONNECT_SUCCESS again.
                    if (!FennoLorSDK.sdk_getsign_flag) {
                        FennoLorSDK.sdk_getsign_flag = true;
                        // SDK初始化完成
                        if (FennoLorSDK.mListener != null && !FennoLorSDK.isSdkStandAlone()) {
                            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONNECT_SUCCESS, String.valueOf(HttpConstant.getZlSvrIndex()));// 链接成功
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }

            } else {
                // A true result from checkErrorType ends handling without a dialog.
                if (FennoLorSDK.checkErrorType(retcode)) {
                    return;
                }
                String messige = "";
                if (map.containsKey("errormsg")) {
                    messige = map.get("errormsg").toString();
                }
                String desc = ErrorConstant.GetErrorDesc(retcode, messige);
                FennoLorSDK.showDailogError(mContext, desc, "", null);
                LogUtil.LogD("GetSignResponse error: " + retcode);
            }
        } else {
            // A missing retcode reports CONNECT_ERROR only while start-up has not yet succeeded.
            if (!FennoLorSDK.sdk_getsign_flag && FennoLorSDK.mListener != null) {
                // 服务器错误
                FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONNECT_ERROR, "getSignaInf call back error!");
            }
        }
    }

    @Override
    public void onError(String errorCode) {
        // The dialog is closed before any retry starts.
        FennoLorSDK.closeDailog();
        // Each failure advances the server URL and calls getSignaInfo again, so retries continue
        // until changeNextUrl returns false; then CONNECT_ERROR carries the current server index.
        if (!HttpConstant.changeNextUrl()) {
            if (!FennoLorSDK.sdk_getsign_flag && FennoLorSDK.mListener != null) {
                FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONNECT_ERROR, String.valueOf(HttpConstant.getZlSvrIndex()));
            }
            LogUtil.LogD("GetSignResponse getsign onError！");
            return;
        }

        FennoLorSDK.getSignaInfo();

    }

}
