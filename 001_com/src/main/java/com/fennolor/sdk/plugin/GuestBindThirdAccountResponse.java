/*
 * Handles the reply to binding the current guest account to a third-party account, keyed on
 * "rescode". On "0" it saves the account under the returned usertype and marks the user logged in,
 * then, if the calling Activity is not FennoLorSDK.mContext, finishes it before showing the login
 * dialog. It then removes the guest account, clears is_guest_login_bind and sends the guest and
 * new openid/token pairs to FennoLorSDK.mListener as GUEST_BIND_ACCOUNT. The guest pair is read
 * from saveBindGuestOpenid and saveBindGuestToken and reset to "" afterwards; other codes go
 * through checkErrorType and then an error dialog.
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
 * Description : 获取第三方账号token结果
 */
public class GuestBindThirdAccountResponse implements HttpResponseListener
{
    protected Activity mContext;

    public GuestBindThirdAccountResponse(Activity context)
    {
        mContext = context;
    }

    @Override
    public void onResponse(String response)
    {
        LogUtil.LogD("GuestBindFennolorAccountResponse=" + response);
        Map<String, String> response_map = JSONUtil.getStringMap(response);
        // Closed up front so the loading dialog ends for success, error and a missing rescode
        // alike.
        FennoLorSDK.closeDailog();
        String rescode = response_map.get("rescode");
        if (rescode != null && !"".equals(rescode))
        {
            if (rescode.equals("0"))
            {
                try
                {
                    String usertype = StringUtil.formatString(response_map.get("usertype"));
                    // "userid" in this map carries the server's "openid", while "uni_userid"
                    // carries the server's "userid".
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
                    // Integer.valueOf throws on a non-numeric usertype; the catch then shows
                    // parameter_error and nothing after this line runs, so the caller gets no
                    // listener event.
                    FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), accountMap);
                    FennoLorSDK.getAccountInfo().setIsLogined(true);
                    // A ZLSDKActivity finishes through finishAll, any other Activity through
                    // FennoLorSDK.finishActivity; the SDK's main context is never finished here.
                    if(mContext != FennoLorSDK.mContext){
                        if (mContext instanceof ZLSDKActivity)
                        {
                            ((ZLSDKActivity) mContext).finishAll();
                        }else{
                            FennoLorSDK.finishActivity(mContext);
                        }
                    }
                    // showtype must also be numeric, or this throws into the same parameter_error
                    // path after the account is already saved and marked logged in.
                    FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(response_map.get("showtype"))), StringUtil.formatString(response_map.get("showname")), FennoLorSDK.getAccountInfo().getCurAccount());
                    FennoLorSDK.getAccountInfo().removeAccountType(FennoLorSDK.getAccountInfo().getGuestAccount());
                    if(FennoLorSDK.is_guest_login_bind){
                        FennoLorSDK.is_guest_login_bind = false;
                    }
                    if (FennoLorSDK.mListener != null)
                    {
                        JSONObject result = new JSONObject();
                        // The guest pair must be read before the reset after the catch, or the
                        // listener would receive empty strings.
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
                // Placed after the try/catch so a failure in the success path still clears the
                // saved guest pair.
                FennoLorSDK.saveBindGuestOpenid = "";
                FennoLorSDK.saveBindGuestToken = "";
            }
            else
            {
                String showType = StringUtil.formatString(response_map.get("showtype"));
                // Code 10170 with a non-empty showtype goes to the three-argument checkErrorType;
                // every other code uses the one-argument form, and a true result ends handling
                // here.
                if(showType != null && !TextUtils.isEmpty(showType) && "10170".equals(rescode)){
                    if(FennoLorSDK.checkErrorType(mContext,rescode,showType)){
                        return;
                    }
                }else{
                    if(FennoLorSDK.checkErrorType(rescode)){
                        return;
                    }
                }
                // For 10072 a non-empty "err_messige" wins; otherwise "messige", or "" when
                // absent, is turned into text by GetErrorDesc, and the method returns before
                // logging.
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
        // The error code is looked up as a resource string for the dialog text.
        String text = FennoLorSDK. getResourceString(errorCode);
        FennoLorSDK.showDailogError(mContext, text, "", null);
    }
}
