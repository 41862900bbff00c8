/*
 * Handles the server reply when a Fennolor account is bound or registered. Error codes go first to
 * FennoLorSDK.checkErrorType, which gets the activity and showtype when the code is 10170 and
 * showtype is set. Remaining errors get an error dialog. On success it saves the first listed
 * account and clears is_bind_account_flag. It then passes the new token and openid to the bind or
 * register screen. Last, it reports guest binds to the game listener using the guest credentials
 * saved earlier in FennoLorSDK static fields.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles the reply to binding or registering a Fennolor account. On success it saves the first
 * bound account, may close the calling screen, and notifies the bind screens and, for guest binds,
 * the game listener.
 */
public class UserCenterBindFennolorAccountResponse implements HttpResponseListener {
    private static final String TAG = UserCenterBindFennolorAccountResponse.class
            .getSimpleName();
    /**
     * Activity used for dialogs and for bindFinish, and finished after a successful save unless it
     * is the SDK's own context or a ZLSDKActivity.
     */
    protected Activity mContext;

    public UserCenterBindFennolorAccountResponse(Activity context) {
        this.mContext = context;
    }

    @Override
    public void onResponse(String json) {
        LogUtil.LogD("UserCenterBindFennolorAccountResponse=" + json);
        // Top-level reply fields are read from this flat string map; nested userData is parsed
        // again below.
        Map<String, String> map = JSONUtil.getStringMap(json);

        // Closed before any check, so the dialog goes away even when rescode is missing and the
        // method returns silently.
        FennoLorSDK.closeDailog();

        String rescode = map.get("rescode");

        if (rescode == null || "".equals(rescode)) {
            return;
        }

        if (!rescode.equals("0")) {

            // showtype is only used to route errors: rescode "10170" with a non-empty showtype
            // uses the three-argument checkErrorType, while "10170" with an empty showtype falls
            // to the one-argument form.
            String showType = StringUtil.formatString(map.get("showtype"));
            // 判断是否是错误码提示跳转业务逻辑的
            if (showType != null && !TextUtils.isEmpty(showType)
                    && "10170".equals(rescode)) {
                if (FennoLorSDK.checkErrorType(mContext, rescode, showType)) {
                    return;
                }
            } else {
                if (FennoLorSDK.checkErrorType(rescode)) {
                    return;
                }
            }

            // 用户被禁封的提示
            if ("10072".equals(rescode)) {
                // A non-empty err_messige is shown directly; otherwise ErrorConstant builds the
                // text from the code and the optional messige.
                String errMassige = map.get("err_messige");
                if (errMassige == null || "".equals(errMassige)) {
                    String msg = "";
                    if (map.containsKey("messige")) {
                        msg = map.get("messige").toString();
                    }
                    FennoLorSDK.showDailogError(mContext,
                            ErrorConstant.GetErrorDesc(rescode, msg), "", null);
                } else {
                    FennoLorSDK.showDailogError(mContext, errMassige, "", null);
                }
            } else {
                String msg = "";
                if (map.containsKey("messige")) {
                    msg = map.get("messige").toString();
                }
                FennoLorSDK.showDailogError(mContext,
                        ErrorConstant.GetErrorDesc(rescode, msg), "", null);
                LogUtil.LogD("UserCenterBindFennolorAccountResponse  error: "
                        + rescode);
            }

            return;
        }
        String jsonUserData = "";
        try {
            // An empty userData stops with a toast before anything is saved, finished or notified.
            jsonUserData = StringUtil.formatString(map.get("userData"));
            if (jsonUserData == null || TextUtils.isEmpty(jsonUserData)) {
                FennoLorSDK
                        .showShortToast("GetAccountBindInfoResponse get userData is null!");
                return;
            }
            Map<String, String> userDataMap = JSONUtil
                    .getStringMap(jsonUserData);
            Set<Map.Entry<String, String>> userDataSet = userDataMap.entrySet();
            Iterator<Map.Entry<String, String>> iter = userDataSet.iterator();
            // Only the first entry of the userData object is used; an empty object makes next()
            // throw, and the catch shows parameter_error.
            Map.Entry<String, String> entry = iter.next();
            String jsonUserList = entry.getValue();
            List<String> userList = JSONUtil.getStringList(jsonUserList);

            // Only the first account is read; an empty list or a missing key in it throws and ends
            // in the catch.
            JSONObject jsonFirstUser = new JSONObject(userList.get(0));

            String usertype = StringUtil.formatString(jsonFirstUser
                    .getString("usertype"));
            String showname = StringUtil.formatString(jsonFirstUser
                    .getString("showname"));
            String showtype = StringUtil.formatString(jsonFirstUser
                    .getString("showtype"));
            Map<String, String> resultMap = new HashMap<String, String>();
            // Token and openid are saved without an emptiness check here, and openid is stored
            // under userid.
            resultMap.put("token",
                    StringUtil.formatString(jsonFirstUser.getString("token")));
            resultMap.put("userid",
                    StringUtil.formatString(jsonFirstUser.getString("openid")));
            resultMap.put("usertype", usertype);
            resultMap.put("showname", showname);
            resultMap.put("showtype", showtype);
            if (map.containsKey("userData")) {
                String userData = StringUtil.formatString(map.get("userData"));
                resultMap.put("userData", userData);
            }
            // The account is keyed by its numeric usertype; a non-numeric value throws
            // NumberFormatException before anything is saved.
            FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), resultMap);

            // The caller is finished before the new-token check, so it closes even when the steps
            // below stop early.
            if (mContext != FennoLorSDK.mContext && (!(mContext instanceof ZLSDKActivity))) {
                FennoLorSDK.finishActivity(mContext);
            }

            // Cleared on every parsed success, whether or not the top-level token and openid are
            // present.
            if (FennoLorSDK.is_bind_account_flag) {
                FennoLorSDK.is_bind_account_flag = false;
            }

            String newtoken = StringUtil.formatString(map.get("token"));// 新的token
            String newopenid = StringUtil.formatString(map.get("openid"));// 新的openid
            // Returning here skips bindFinish and the guest notification, leaving
            // is_guest_login_bind and the saved guest credentials in place.
            if (newtoken == null || TextUtils.isEmpty(newtoken)
                    || newopenid == null || TextUtils.isEmpty(newopenid)) {
                FennoLorSDK
                        .showShortToast(
                                "GetAccountBindInfoResponse get newToken or newOpenid is null!");
                LogUtil.LogE(TAG
                        + "GetAccountBindInfoResponse get newToken or newOpenid is null!");
                return;
            }

            // Only the bind and register screens get bindFinish; any other caller is just saved
            // and possibly finished.
            if (mContext instanceof ZLSDKBindFennolorAccountActivity) {
                ((ZLSDKBindFennolorAccountActivity) mContext).bindFinish(newtoken, newopenid,
                        jsonUserData);
            } else if (mContext instanceof ZLSDKRegisterFennolorAccountActivity) {
                ((ZLSDKRegisterFennolorAccountActivity) mContext).bindFinish(newtoken, newopenid,
                        jsonUserData);
            }

            // Tell the game that a guest account was bound to a Fennolor account
            if (FennoLorSDK.mListener != null && FennoLorSDK.is_guest_login_bind) {
                // Cleared before the listener call, so an exception thrown from the listener or
                // from JSON building still leaves the flag reset.
                FennoLorSDK.is_guest_login_bind = false;
                JSONObject jsonObj = new JSONObject();
                // The earlier guest credentials are sent together with the new top-level openid
                // and token so the game can link the two.
                jsonObj.put("guestOpenid", FennoLorSDK.saveBindGuestOpenid);
                jsonObj.put("guestToken", FennoLorSDK.saveBindGuestToken);
                jsonObj.put("openid",
                        StringUtil.formatString(map.get("openid")));
                jsonObj.put("token",
                        StringUtil.formatString(map.get("token")));
                FennoLorSDK.mListener
                        .onResponse(
                                ZLSDKStatusCode.GUEST_BIND_ACCOUNT,
                                jsonObj.toString());
                // The saved guest credentials are cleared only after the listener returns
                // normally.
                FennoLorSDK.saveBindGuestOpenid = "";
                FennoLorSDK.saveBindGuestToken = "";
            }

        } catch (Exception e) {
            // Any failure on the success path shows parameter_error, even if the account was
            // already saved or the caller finished.
            e.printStackTrace();
            String errorMassige = FennoLorSDK
                    .getResourceString("parameter_error");
            FennoLorSDK.showDailogError(mContext, errorMassige, "", null);
        }
    }

    @Override
    public void onError(String strError) {
        // strError is treated as a resource key for the dialog text.
        FennoLorSDK.showDailogError(mContext,
                FennoLorSDK.getResourceString(strError), "", null);
    }

}
