/*
 * Handles the guest-login reply, keyed on "rescode", and keeps the accountType field in step with
 * the type the server returns. When the returned usertype differs, the first stored key of the old
 * type is removed and accountType switches. A guest reply from a ZLSDKActivity stores openid and
 * token in FennoLorSDK.saveBindGuestOpenid and saveBindGuestToken, which the bind responses later
 * report to the listener. A first guest login elsewhere starts ZLGuestLoginBindActivity and clears
 * is_first_guest_login. A non-guest type removes the type-1 record for the returned openid before
 * saving the new account.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 游客登录结果
 */
public class GuestLoginResponse implements HttpResponseListener
{
    protected Activity mContext;

    /**
     * Starts at 1 and is overwritten by the server's usertype when they differ, so one instance
     * keeps the last type it saw.
     */
    protected int accountType;

    public GuestLoginResponse(Activity context)
    {

        mContext = context;
        accountType = 1;
    }

    /**
     * On rescode "0" it stores the account. Guest types then show the login dialog or, on the
     * first guest login, open the bind screen; other types only save. On most errors from a
     * ZLSDKActivity it opens the Fennolor-account bind screen.
     */
    @Override
    public void onResponse(String response)
    {
        LogUtil.LogD("GuestLoginResponse=" + response);
        Map<String, String> response_map = JSONUtil.getStringMap(response);
        FennoLorSDK.closeDailog();
        String rescode = response_map.get("rescode");
        if (rescode != null && !"".equals(rescode))
        {
            if (rescode.equals("0"))
            {
                try
                {
                    String usertype = StringUtil.formatString(response_map.get("usertype"));
                    // 返回的账号类型与当前类型不同时，移除旧的账号记录
                    if (!usertype.equals(String.valueOf(accountType)))
                    {
                        AccountKey key = getQuickKey();
                        if(key != null){
                            FennoLorSDK.getAccountInfo().removeAccountType(key);
                        }
                        // A non-numeric usertype throws here; the catch shows parameter_error and
                        // no account is saved.
                        accountType = Integer.valueOf(usertype);
                    }

                   // The calling Activity is finished unless it is the SDK's main context, before
                   // any account is saved.
                   if(mContext != FennoLorSDK.mContext){
                       FennoLorSDK.finishActivity(mContext);
                   }
                    String token = StringUtil.formatString(response_map.get("token"));
                    String openid = StringUtil.formatString(response_map.get("openid"));

                    String showtype = StringUtil.formatString(response_map.get("showtype"));
                    String showName = StringUtil.formatString(response_map.get("showname"));
                    String uni_userid = StringUtil.formatString(response_map.get("userid"));

                    if (AccountType.isGuestUser(accountType))
                    {
                        Map<String, String> accountMap = new HashMap<String, String>();
                        accountMap.put("token", token);
                        accountMap.put("userid", openid);        // 登录openid
                        accountMap.put("usertype", usertype);
                        accountMap.put("username", showName);            // 显示名称
                        accountMap.put("showname", showName);
                        accountMap.put("showtype", showtype);
                        accountMap.put("uni_userid", uni_userid);    // 统一登录openid
                        if (response_map.containsKey("userData"))
                        {
                            accountMap.put("userData", StringUtil.formatString(response_map.get("userData")));        // 登录userData
                        }
                        FennoLorSDK.getAccountInfo().saveAccountInfo(accountType, accountMap);
                        FennoLorSDK.getAccountInfo().setIsLogined(true);
                        // From a ZLSDKActivity the guest always gets the login dialog, and its
                        // openid and token are kept for a later bind reply to send as guestOpenid
                        // and guestToken.
                        if (mContext instanceof ZLSDKActivity){
                            ((ZLSDKActivity) mContext).finishAll();
                            AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
                            // showtype is parsed as an int; a non-numeric value throws into the
                            // parameter_error path after the account is already saved.
                            FennoLorSDK.showLoginDailog(Integer.valueOf(showtype), showName, key);
                            FennoLorSDK.saveBindGuestOpenid = openid;
                            FennoLorSDK.saveBindGuestToken = token;
                        }else if(FennoLorSDK.is_first_guest_login){
                            // Extras are looked up by exact key, so the receiving screen must read
                            // "accoutKey" in this spelling.
                            Intent intent = new Intent(mContext, ZLGuestLoginBindActivity.class);
                            intent.putExtra("username", showName);
                            intent.putExtra("token", token);
                            intent.putExtra("openid", openid);
                            intent.putExtra("accoutKey", FennoLorSDK.getAccountInfo().getCurAccount());
                            mContext.startActivity(intent);
                            // Cleared after the bind screen starts, so later guest logins from the
                            // same process take the login-dialog branch.
                            FennoLorSDK.is_first_guest_login = false;
                        }else{
                            AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
                            FennoLorSDK.showLoginDailog(Integer.valueOf(showtype), showName, key);
                        }

                    }
                    else
                    {
                        // Same value as openid; the key built from it has type 1, the initial
                        // guest type, and removing it drops any guest record for this openid
                        // before the new account is saved.
                        String guest_openid = StringUtil.formatString(response_map.get("openid"));
                        AccountKey key = new AccountKey(1,guest_openid);
                        FennoLorSDK.getAccountInfo().removeAccountType(key);
                        Map<String, String> accountMap = new HashMap<String, String>();
                        accountMap.put("userid", openid);
                        accountMap.put("token", token);
                        accountMap.put("usertype", usertype);
                        accountMap.put("showtype", showtype);
                        accountMap.put("showname", showName);
                        accountMap.put("username", showName);
                        accountMap.put("uni_userid", uni_userid);


                        if (response_map.containsKey("userData"))
                        {
                            accountMap.put("userData", StringUtil.formatString(response_map.get("userData")));        // 登录userData
                        }

                        // Unlike the guest path, no dialog is shown and nothing is stored for a
                        // later bind.
                        FennoLorSDK.getAccountInfo().saveAccountInfo(accountType,accountMap);
                        FennoLorSDK.getAccountInfo().setIsLogined(true);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }
            }
            else
            {
                // A true result means the code is handled elsewhere, so no dialog or bind screen
                // follows.
                if (FennoLorSDK.checkErrorType(rescode))
                {
                    return;
                }

                // For 10072 a non-empty "err_messige" is shown verbatim; otherwise "messige" goes
                // through GetErrorDesc, and both return before the bind screen below can open.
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
                LogUtil.LogD("GuestLoginResponse error: " + rescode);
                // The bind screen opens only when checkCurContext passes and the caller is a
                // ZLSDKActivity; a failed guest login then leads to
                // ZLSDKBindFennolorAccountActivity.
                if(!FennoLorSDK.checkCurContext()){
                    return;
                }
                if (mContext instanceof ZLSDKActivity) {
                    Intent intent = new Intent(mContext, ZLSDKBindFennolorAccountActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onError(String errorCode)
    {
        LogUtil.LogD("GuestLoginResponse=" + errorCode);
        // The error code is used as a resource key; unlike onResponse this does not close the
        // loading dialog.
        String text = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDailogError(mContext, text, "", null);
    }

    /**
     * Scans getAccountList in order and returns the first key whose type equals accountType, or
     * null when none matches, in which case the caller removes nothing.
     */
    private AccountKey getQuickKey()
    {
        for (AccountKey key : FennoLorSDK.getAccountInfo().getAccountList())
        {
            if (key.getAccountType() == accountType)
            {
                return key;
            }
        }
        return null;
    }
}
