/*
 * Turns the server's reply to a third-party bind-with-token request into an account record. A
 * rescode of "0" produces a map that is saved through FennoLorSDK.getAccountInfo(), marks the SDK
 * as logged in and goes to the callback's onSuccess. Any other code, an exception while handling,
 * or a transport error in onError ends in onFail with state "-1".
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class BindThirdPlatformWithTokenExtResponse implements HttpResponseListener {

    private final static String TAG = "BindThirdPlatformWithTokenExtResponse";
    protected Activity mContext = null;
    protected ZLBindThirdPlatformWithTokenExtCallBack mZLBindThirdPlatformWithTokenExtCallBack = null;

    public BindThirdPlatformWithTokenExtResponse(Activity activity, ZLBindThirdPlatformWithTokenExtCallBack callBack) {
        mContext = activity;
        mZLBindThirdPlatformWithTokenExtCallBack = callBack;
    }

    @Override
    public void onResponse(String result) {

        try {
            LogUtil.LogD(TAG + " = " + result);
            Map<String, String> map = JSONUtil.getStringMap(result);
            String rescode = map.get("rescode");
            // Only the exact string "0" succeeds; a missing or empty rescode takes the failure
            // branch.
            if (rescode != null && !"".equals(rescode) && rescode.equals("0")) {
                String usertype = StringUtil.formatString(map.get("usertype"));
                HashMap<String, String> appendInfoList = new HashMap<String, String>();
                String token = StringUtil.formatString(map.get("token"));
                appendInfoList.put("token", token);
                String openId = StringUtil.formatString(map.get("openid"));
                // The key names shift here: the server's openid is stored as "userid", and the
                // server's userid goes under "uni_userid" below.
                appendInfoList.put("userid", openId);
                appendInfoList.put("usertype", usertype);
                String showname = StringUtil.formatString(map.get("showname"));
                appendInfoList.put("showname", showname);
                String showtype = StringUtil.formatString(map.get("showtype"));
                appendInfoList.put("showtype", showtype);

                String uniUserId = StringUtil.formatString(map.get("userid"));
                appendInfoList.put("uni_userid", uniUserId);
                // userData is copied only when the reply has that key, so the map may lack it.
                if (map.containsKey("userData")) {
                    String userData = StringUtil.formatString(map.get("userData"));
                    appendInfoList.put("userData", userData);
                }
                // usertype must parse as an int; if it does not, parseInt throws before anything
                // is saved and the catch reports onFail.
                FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(usertype), appendInfoList);
                FennoLorSDK.getAccountInfo().setIsLogined(true);
                mZLBindThirdPlatformWithTokenExtCallBack.onSuccess(appendInfoList);
            } else {

                HashMap<String, String> stateMap = new HashMap<String, String>();
                stateMap.put("state", "-1");
                // The failure msg carries the raw response body.
                stateMap.put("msg", result);
                mZLBindThirdPlatformWithTokenExtCallBack.onFail(stateMap);
                LogUtil.LogE(TAG + " error = " + result);
            }
        } catch (Exception e) {
            // The try also covers the onSuccess call, so an exception thrown by the callback is
            // reported again through onFail.
            LogUtil.LogE(TAG + " http back error!");
            e.printStackTrace();
            HashMap<String, String> stateMap = new HashMap<String, String>();
            stateMap.put("state", "-1");
            stateMap.put("msg", result);
            mZLBindThirdPlatformWithTokenExtCallBack.onFail(stateMap);
        }
        LogUtil.LogD(TAG + " end!");
    }

    @Override
    public void onError(String errorCode) {
        LogUtil.LogE(TAG + " errorCode = " + errorCode);
        // Transport errors carry the tag and the error code in msg.
        HashMap<String, String> stateMap = new HashMap<String, String>();
        stateMap.put("state", "-1");
        stateMap.put("msg", TAG + " errorCode = " + errorCode);
        mZLBindThirdPlatformWithTokenExtCallBack.onFail(stateMap);
    }

}
