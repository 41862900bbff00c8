/*
 * Subclasses reuse this handling: LoginWithPwdResponse as it stands, and RegisterResponse for
 * every non-success reply. onResponse reads the JSON reply into a map and closes the loading
 * dialog. On success it builds the account map, hands it to the shared account info, then closes
 * the screens and shows the banner. Any exception while saving, such as a non-numeric usertype or
 * showtype, becomes a parameter error dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles a login reply ("rescode"/"messige"). On "0" the account is saved as the current one,
 * the SDK screens close and the welcome banner reports code 0 to the game. Token errors go to
 * FennoLorSDK.checkErrorType; other codes show an error dialog.
 */
public class LoginWithTokenResponse implements HttpResponseListener {

    protected Activity mContext;

    public LoginWithTokenResponse(Activity context) {
        mContext = context;
    }

    @Override
    public void onResponse(String response) {
        // getClass names the subclass, so the log shows which kind of login replied.
        LogUtil.LogD(getClass().getSimpleName() + "=" + response);
        Map<String, String> map = JSONUtil.getStringMap(response);
        // Closed before any branch, so every reply ends the loading dialog.
        FennoLorSDK.closeDailog();
        String rescode = StringUtil.formatString(map.get("rescode"));
        if (rescode.equals("0")) {
            try {
                String usertype = StringUtil.formatString(map.get("usertype"));
                String showtype = StringUtil.formatString(map.get("showtype"));
                String showname = StringUtil.formatString(map.get("showname"));
                Map<String, String> accountMap = new HashMap<String, String>();
                accountMap.put("token", StringUtil.formatString(map.get("token")));
                // The server's openid is saved as userid and its userid as uni_userid; showname
                // fills both username and showname.
                accountMap.put("userid", StringUtil.formatString(map.get("openid")));
                accountMap.put("usertype", usertype);
                accountMap.put("username", showname);
                accountMap.put("showname", showname);
                accountMap.put("showtype", showtype);
                accountMap.put("uni_userid", StringUtil.formatString(map.get("userid")));
                // userData is stored only when the key is present in the reply.
                if (map.containsKey("userData")) {
                    accountMap.put("userData", StringUtil.formatString(map.get("userData")));
                }
                // parseInt throws on an empty or non-numeric usertype; the catch below turns that
                // into a parameter error.
                FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(usertype), accountMap);
                FennoLorSDK.getAccountInfo().setIsLogined(true);
                // finishAll is called only when the context is a ZLSDKActivity; any other host
                // activity stays open.
                if (mContext instanceof ZLSDKActivity) {
                    ((ZLSDKActivity) mContext).finishAll();
                }
                // getCurAccount is read after the save, so it returns the account just stored.
                FennoLorSDK.showLoginDailog(Integer.parseInt(showtype), showname, FennoLorSDK.getAccountInfo().getCurAccount());
            } catch (Exception e) {
                e.printStackTrace();
                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
            }
            return;
        }
        // An empty code is shown as a parameter error and is not passed to checkErrorType.
        if (rescode.isEmpty()) {
            FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
            return;
        }
        if (FennoLorSDK.checkErrorType(rescode)) {
            return;
        }
        // The server's err_messige text is used only for 10072. For any other code, or when that
        // text is empty, ErrorConstant builds the message with messige. For example, rescode 10072
        // with err_messige "x" shows "x".
        String errmsg = StringUtil.formatString(map.get("err_messige"));
        if (!"10072".equals(rescode) || errmsg.isEmpty()) {
            errmsg = ErrorConstant.GetErrorDesc(rescode, StringUtil.formatString(map.get("messige")));
        }
        FennoLorSDK.showDailogError(mContext, errmsg, "", null);
    }

    @Override
    public void onError(String errorCode) {
        LogUtil.LogD(getClass().getSimpleName() + " onError " + errorCode);
        FennoLorSDK.closeDailog();
        // errorCode is a resource name, so it is looked up to get the message.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorCode), "", null);
    }
}
