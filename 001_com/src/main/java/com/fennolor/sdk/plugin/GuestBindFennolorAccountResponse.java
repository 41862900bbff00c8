/*
 * Handles the reply to binding the current guest account to another account, keyed on "rescode".
 * On "0" it saves the returned account under its usertype, marks the user logged in, shows the
 * login dialog, removes the guest account and reports both the guest and the new openid/token
 * pairs to FennoLorSDK.mListener as GUEST_BIND_ACCOUNT. The guest pair comes from
 * FennoLorSDK.saveBindGuestOpenid and saveBindGuestToken, which GuestLoginResponse sets, and both
 * are reset to "" once the success path ends. Other codes pass through checkErrorType before one
 * of several error dialogs.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 获取第游客绑定主账号token结果
 */
public class GuestBindFennolorAccountResponse implements HttpResponseListener
{
    protected Activity mContext;

    public GuestBindFennolorAccountResponse(Activity context)
    {
        mContext = context;
    }

    @Override
    public void onResponse(String response)
    {
        LogUtil.LogD("GuestBindFennolorAccountResponse=" + response);
        Map<String, String> response_map = JSONUtil.getStringMap(response);
        // Closed first so every rescode outcome, including a missing one, ends the loading dialog.
        FennoLorSDK.closeDailog();
        String rescode = response_map.get("rescode");
        if (rescode != null && !"".equals(rescode))
        {
            if (rescode.equals("0"))
            {
                try
                {
                    String usertype = StringUtil.formatString(response_map.get("usertype"));

                    // In the stored map "userid" holds the server's "openid" and "uni_userid"
                    // holds the server's "userid".
                    Map<String, String> accountMap = new HashMap<String, String>();
                    accountMap.put("token", StringUtil.formatString(response_map.get("token")));
                    accountMap.put("userid", StringUtil.formatString(response_map.get("openid")));        // 登录openid
                    accountMap.put("usertype", usertype);
                    // 第三方账号显示名称
                    accountMap.put("showname", StringUtil.formatString(response_map.get("showname")));
                    accountMap.put("showtype", StringUtil.formatString(response_map.get("showtype")));
                    accountMap.put("uni_userid", StringUtil.formatString(response_map.get("userid")));    // 统一登录openid
                    if (response_map.containsKey("userData"))
                    {
                        accountMap.put("userData", StringUtil.formatString(response_map.get("userData")));        // 登录userData
                    }
                    // A non-numeric usertype or showtype makes Integer.valueOf throw; the catch
                    // shows parameter_error and skips the login flag, dialog, guest removal and
                    // listener call that follow.
                    FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), accountMap);

                    FennoLorSDK.getAccountInfo().setIsLogined(true);
                    FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(response_map.get("showtype"))), StringUtil.formatString(response_map.get("showname")), FennoLorSDK.getAccountInfo().getCurAccount());
                    // The guest record is dropped only after the bound account is saved and marked
                    // logged in.
                    FennoLorSDK.getAccountInfo().removeAccountType(FennoLorSDK.getAccountInfo().getGuestAccount());
                    if(FennoLorSDK.is_guest_login_bind){
                        FennoLorSDK.is_guest_login_bind = false;
                    }
                    if (FennoLorSDK.mListener != null)
                    {
                        JSONObject result = new JSONObject();
                        // The saved guest pair is read here, before the reset below clears it;
                        // reading after the reset would send empty strings.
                        result.put("guestOpenid", FennoLorSDK.saveBindGuestOpenid);
                        result.put("guestToken", FennoLorSDK.saveBindGuestToken);
                        result.put("openid", StringUtil.formatString(response_map.get("openid")));
                        result.put("token", StringUtil.formatString(response_map.get("token")));
                        FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT, result.toString());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }
                // Runs after the try/catch, so the saved guest pair is cleared whether the success
                // path finished or threw.
                FennoLorSDK.saveBindGuestOpenid = "";
                FennoLorSDK.saveBindGuestToken = "";
            }
            else
            {
                String showType = StringUtil.formatString(response_map.get("showtype"));
                // Only code 10170 with a non-empty showtype uses the three-argument
                // checkErrorType; all other codes use the one-argument form. Either returns early
                // on true with no dialog here.
                if(showType != null && !TextUtils.isEmpty(showType) && "10170".equals(rescode)){
                    if(FennoLorSDK.checkErrorType(mContext,rescode,showType)){
                        return;
                    }
                }else{
                    if(FennoLorSDK.checkErrorType(rescode)){
                        return;
                    }
                }
                // For 10072 a non-empty "err_messige" is shown as is; otherwise "messige" goes
                // through GetErrorDesc, and both paths return before the log line below.
                if ("10072".equals(rescode))
                {
                    String errmsg = response_map.get("err_messige");
                    if (errmsg != null && !"".equals(errmsg))
                    {
                        FennoLorSDK.showDailogError(mContext, errmsg, "", null);
                        return;
                    }
                    if (response_map.containsKey("messige"))
                    {
                        errmsg = response_map.get("messige").toString();
                    }
                    FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, errmsg), "", null);
                    return;
                }

                // errmsg stays "" when "messige" is absent, and GetErrorDesc then gets only the
                // code.
                String errmsg = "";
                if (response_map.containsKey("messige"))
                {
                    errmsg = response_map.get("messige").toString();
                }
                FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, errmsg), "", null);

                LogUtil.LogD("GuestBindFennolorAccountResponse  error: " + rescode);
            }
        }
    }

    @Override
    public void onError(String errorCode)
    {
        // The error code doubles as the resource key for the dialog text; unlike onResponse this
        // does not call closeDailog.
        String text = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDailogError(mContext, text, "", null);
    }
}
