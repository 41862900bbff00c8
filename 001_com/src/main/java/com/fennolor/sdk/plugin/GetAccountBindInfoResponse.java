/*
 * Closes the SDK progress dialog as soon as a reply arrives, then branches on rescode. A success
 * with an empty userData only shows a toast, and a success with data goes to the bind screen or
 * the listener. Other codes go first to FennoLorSDK.checkErrorType, which ends handling when it
 * returns true; otherwise they become an error dialog built from ErrorConstant.GetErrorDesc. A
 * missing or empty rescode does nothing beyond closing the dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the account bind info reply. When showBindActivityFlag is set, it opens
 * ZLSDKBindAccountActivity with the current openid and token. Otherwise it reports the data to the
 * SDK listener with code 13. Errors are shown as dialogs.
 */
public class GetAccountBindInfoResponse implements HttpResponseListener {

    protected Activity mContext = null;
    /**
     * Defaults to false, so the three-argument constructor always reports to the listener instead
     * of opening the bind screen.
     */
    protected boolean showBindActivityFlag = false;
    protected String curToken = "";
    protected String curOpenId = "";

    public GetAccountBindInfoResponse(Activity activity, String curToken, String curOpenId) {
        this.mContext = activity;
        this.curOpenId = curOpenId;
        this.curToken = curToken;
    }

    public GetAccountBindInfoResponse(Activity activity, boolean showFlag, String curToken, String curOpenId) {
        this.mContext = activity;
        this.showBindActivityFlag = showFlag;
        this.curOpenId = curOpenId;
        this.curToken = curToken;
    }

    @Override
    public void onResponse(String result) {

        LogUtil.LogD("GetAccountBindInfoResponse=" + result);
        Map<String, String> map = JSONUtil.getStringMap(result);
        FennoLorSDK.closeDailog();
        String rescode = map.get("rescode");
        // Without a rescode, neither a callback nor a dialog follows.
        if (rescode != null && !"".equals(rescode)) {
            if (rescode.equals("0")) {

                try {
                    String userData = StringUtil.formatString(map.get("userData"));
                    // An empty userData ends here with a toast; neither the screen nor the
                    // listener is reached.
                    if (null == userData || TextUtils.isEmpty(userData)) {
                        FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
                        return;
                    }

                    if (showBindActivityFlag) {
                        // Both the intent and startActivity use FennoLorSDK.mContext, not mContext.
                        Intent intent = new Intent(FennoLorSDK.mContext, ZLSDKBindAccountActivity.class); // 准备跳转到绑定账号页面
                        intent.putExtra("userData", userData);
                        intent.putExtra("openid", curOpenId);
                        intent.putExtra("token", curToken);

                        FennoLorSDK.mContext.startActivity(intent); // 开始跳转
                    } else {
                        // With no listener set, the success data is dropped without notice.
                        if (null != FennoLorSDK.mListener) {

                            String openid = StringUtil.formatString(map.get("openid"));
                            String uni_userid = StringUtil.formatString(map.get("userid"));

                            // The map is rewritten in place so its keys match the saved account
                            // format: for openid "a" and userid "b" it ends with userid "a" and
                            // uni_userid "b".
                            map.put("userid", openid);
                            map.put("uni_userid", uni_userid);

                            // Every entry of the reply, rescode included, becomes a string field
                            // of the JSON sent to the listener.
                            JSONObject jsonRoot = new JSONObject();
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                jsonRoot.put(entry.getKey(), entry.getValue());
                            }
                            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, jsonRoot.toString());// 刷新关联信息回调
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Catches JSON errors and failures from startActivity or the listener, and
                    // shows them as a parameter error.
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }

            } else {
                if (FennoLorSDK.checkErrorType(rescode)) {
                    return;
                }
                // For code 10072, a non-empty err_messige from the server is shown as is; without
                // one, it falls back to the same description path as other codes.
                if ("10072".equals(rescode)) {
                    String errMessige = map.get("err_messige");
                    if ((errMessige != null) && !"".equals(errMessige)) {
                        FennoLorSDK.showDailogError(mContext, errMessige, "", null);
                        return;
                    }
                    String messige = "";
                    if (map.containsKey("messige")) {
                        messige = map.get("messige").toString();
                    }
                    String desc = ErrorConstant.GetErrorDesc(rescode, messige);
                    FennoLorSDK.showDailogError(mContext, desc, "", null);
                    return;
                }
                String messige = "";
                if (map.containsKey("messige")) {
                    messige = map.get("messige").toString();
                }
                String desc = ErrorConstant.GetErrorDesc(rescode, messige);
                FennoLorSDK.showDailogError(mContext, desc, "", null);
                LogUtil.LogD("GetAccountBindInfoResponse  error: " + rescode);
            }
        }

    }

    @Override
    public void onError(String errorCode) {

        // The error code is used as a resource name to look up the dialog text.
        String desc = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDailogError(mContext, desc, "", null);

    }
}
