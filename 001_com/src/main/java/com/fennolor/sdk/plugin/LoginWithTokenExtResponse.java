/*
 * Handles the login-with-token reply by reporting every outcome to the ZLLoginWithTokenExtCallBack
 * given at construction. A "rescode" of "0" saves the account under the returned usertype, marks
 * the user logged in and passes the saved map to onSuccess. Any other code, a parse failure or a
 * transport error goes to onFail with state "-1".
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Results go through the callback only: unlike the other replies, no dialog is closed or
 * shown.
 * @Description:usersystem logined response
 */
public class LoginWithTokenExtResponse implements HttpResponseListener {
    protected Activity mContext;
    /**
     * Must be non-null: each path calls it without a check.
     */
    protected ZLLoginWithTokenExtCallBack mZlLoginWithTokenExtCallBack;

    public LoginWithTokenExtResponse(Activity context,ZLLoginWithTokenExtCallBack zlLoginWithTokenExtCallBack) {
        mContext = context;
        mZlLoginWithTokenExtCallBack = zlLoginWithTokenExtCallBack;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("LoginWithTokenExtResponse = " + response);
        try {
            // Parsing sits inside the try, so a reply that JSONUtil cannot turn into a map is
            // reported through onFail instead of escaping.
            Map<String, String> response_map = JSONUtil.getStringMap(response);

            String rescode = response_map.get("rescode");

            // A missing, empty or non-"0" rescode fails with msg set to the whole raw response
            // text.
            if (rescode == null || "".equals(rescode) || !rescode.equals("0")) {
                HashMap<String, String> returnResultMap = new HashMap<>();
                returnResultMap.put("state","-1");
                returnResultMap.put("msg",response);
                mZlLoginWithTokenExtCallBack.onFail(returnResultMap);
            }else{
                String usertype = StringUtil.formatString(response_map.get("usertype"));

                HashMap<String, String> accountMap = new HashMap<>();
                accountMap.put("token", StringUtil.formatString(response_map.get("token")));
                // "userid" carries the server's "openid" and "uni_userid" carries the server's
                // "userid", the same mapping the bind responses use.
                accountMap.put("userid", StringUtil.formatString(response_map.get("openid")));
                accountMap.put("usertype", usertype);
                accountMap.put("showname", StringUtil.formatString(response_map.get("showname")));
                accountMap.put("showtype", StringUtil.formatString(response_map.get("showtype")));
                accountMap.put("uni_userid", StringUtil.formatString(response_map.get("userid")));
                if (response_map.containsKey("userData")) {
                    accountMap.put("userData", StringUtil.formatString(response_map.get("userData")));
                }
                // Integer.parseInt throws on a non-numeric usertype; the catch then sends the same
                // failure map as a bad rescode, and nothing is saved.
                FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(usertype), accountMap);
                FennoLorSDK.getAccountInfo().setIsLogined(true);
                // onSuccess receives the same map that was just saved; an exception thrown inside
                // onSuccess is also caught and followed by onFail.
                mZlLoginWithTokenExtCallBack.onSuccess(accountMap);
            }
        } catch (Exception e) {
            LogUtil.LogD("LoginWithTokenExtResponse error " + e.getMessage());
            e.printStackTrace();
            HashMap<String, String> returnResultMap = new HashMap<>();
            returnResultMap.put("state","-1");
            returnResultMap.put("msg",response);
            mZlLoginWithTokenExtCallBack.onFail(returnResultMap);
        }
    }

    @Override
    public void onError(String errorCode) {
        LogUtil.LogD("LoginWithTokenExtResponse onError errorCode = " + errorCode);
        HashMap<String, String> returnResultMap = new HashMap<>();
        returnResultMap.put("state","-1");
        // Here msg holds a text with the transport error code, not a server reply.
        returnResultMap.put("msg","LoginWithTokenExtResponse onError errorCode = " + errorCode);
        mZlLoginWithTokenExtCallBack.onFail(returnResultMap);
    }
}
