/*
 * Handles the server reply to an account unbind request. It parses the JSON into a string map,
 * closes the SDK dialog, and either shows an error for a non-zero rescode or saves the first
 * account listed in userData. It then passes the new top-level token and openid to the bind
 * screen, if that is the caller. Last, it removes the one locally stored account whose display
 * name matches the name given at construction. Parse and format failures on the success path all
 * end in a single parameter_error dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UnBindAccountResponse implements HttpResponseListener {
    private static final String TAG = UnBindAccountResponse.class.getSimpleName();
    protected Activity mContext;
    /**
     * Display name of the unbound account, matched against each stored account's show name; a null
     * or empty value skips the local removal step.
     */
    protected String userName = "";

    public UnBindAccountResponse(Activity context, String userName) {
        this.mContext = context;
        this.userName = userName;
    }


    @Override
    public void onResponse(String json) {
        LogUtil.LogD("GetAccountBindInfoResponse=" + json);
        // Every later lookup, including rescode, messige and userData, reads from this flat string
        // map of the top-level reply.
        Map<String, String> map = JSONUtil.getStringMap(json);

        // The dialog is closed before rescode is checked, so it also closes when the method
        // returns silently below.
        FennoLorSDK.closeDailog();

        String rescode = map.get("rescode");

        // A missing or empty rescode ends handling with no message and no account changes.
        if (rescode == null || "".equals(rescode)) {
            return;
        }

        // Any code other than "0" is a failure; checkErrorType gets the first chance to handle it,
        // and a true result suppresses the dialogs below.
        if (!rescode.equals("0")) {
            //判断是否是错误码提示跳转业务逻辑的
            if (FennoLorSDK.checkErrorType(rescode)) {
                return;
            }

            // 用户被禁封的提示
            if ("10072".equals(rescode)) {
                // A non-empty err_messige is shown as is; otherwise the text comes from
                // ErrorConstant using the code and the optional messige value.
                String errMassige = map.get("err_messige");
                if (errMassige == null || "".equals(errMassige)) {
                    String msg = "";
                    if (map.containsKey("messige")) {
                        msg = map.get("messige").toString();
                    }
                    FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, msg), "", null);
                } else {
                    FennoLorSDK.showDailogError(mContext, errMassige, "", null);
                }
            } else {
                String msg = "";
                if (map.containsKey("messige")) {
                    msg = map.get("messige").toString();
                }
                FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, msg), "", null);
                LogUtil.LogD("GetAccountBindInfoResponse  error: " + rescode);
            }

            return;
        }
        String jsonUserData = "";
        try {
            // userData holds a JSON object whose first entry's value is a list of account objects;
            // an empty value stops with a toast and saves nothing.
            jsonUserData = StringUtil.formatString(map.get("userData"));
            if (jsonUserData == null || TextUtils.isEmpty(jsonUserData)) {
                FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
                return;
            }
            Map<String, String> userDataMap = JSONUtil.getStringMap(jsonUserData);
            Set<Map.Entry<String, String>> userDataSet = userDataMap.entrySet();
            Iterator<Map.Entry<String, String>> iter = userDataSet.iterator();
            // Only the first entry is read; an empty userData object makes next() throw
            // NoSuchElementException, which the catch turns into the parameter_error dialog.
            Map.Entry<String, String> entry = iter.next();
            String jsonUserList = entry.getValue();
            List<String> userList = JSONUtil.getStringList(jsonUserList);

            // Only the first account in the list is used; an empty list throws
            // IndexOutOfBoundsException and ends in the catch.
            JSONObject jsonFirstUser = new JSONObject(userList.get(0));
            // JSONObject.getString throws JSONException for an absent key, so a missing token or
            // openid goes to the catch; the check below handles keys that are present but empty.
            String token = jsonFirstUser.getString("token");
            String openid = jsonFirstUser.getString("openid");
            if (token == null || TextUtils.isEmpty(token)
                    || openid == null || TextUtils.isEmpty(openid)) {
                FennoLorSDK.showShortToast("GetAccountBindInfoResponse get token or openid is null!");
                LogUtil.LogE(TAG + "GetAccountBindInfoResponse get token or openid is null!");
                return;
            }
            String usertype = StringUtil.formatString(jsonFirstUser.getString("usertype"));
            String showname = StringUtil.formatString(jsonFirstUser.getString("showname"));
            String showtype = StringUtil.formatString(jsonFirstUser.getString("showtype"));
            // The account's openid is stored under the key userid, and the whole raw userData
            // string is kept alongside.
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("token", token);
            resultMap.put("userid", openid);
            resultMap.put("usertype", usertype);
            resultMap.put("showname", showname);
            resultMap.put("showtype", showtype);
            if (map.containsKey("userData")) {
                String userData = StringUtil.formatString(map.get("userData"));
                resultMap.put("userData", userData);
            }
            // Integer.valueOf throws NumberFormatException for a non-numeric usertype such as
            // "abc", ending in the catch; the save happens before the new-token check, so it holds
            // even if that check fails.
            FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), resultMap);

            // These top-level values are the credentials after the unbind, separate from the first
            // listed account's token and openid.
            String newtoken = StringUtil.formatString(map.get("token"));// 新的token
            String newopenid = StringUtil.formatString(map.get("openid"));// 新的openid
            if (newtoken == null || TextUtils.isEmpty(newtoken)
                    || newopenid == null || TextUtils.isEmpty(newopenid)) {
                FennoLorSDK.showShortToast("GetAccountBindInfoResponse get newToken or newOpenid is null!");
                LogUtil.LogE(TAG + "GetAccountBindInfoResponse get newToken or newOpenid is null!");
                return;
            }

            // Only a ZLSDKBindAccountActivity caller is refreshed; other activities get no update.
            if (mContext instanceof ZLSDKBindAccountActivity) {
                ((ZLSDKBindAccountActivity) mContext).refreshData(newtoken, newopenid, jsonUserData);
            }

            // Drop the locally stored account whose display name matches the unbound user
            if (userName != null && !TextUtils.isEmpty(userName)) {
                // The return after the first match removes at most one account, so with two stored
                // accounts both named "tom" only the first in list order is dropped.
                for (AccountKey accountKey : FennoLorSDK.getAccountInfo().getAccountList()) {
                    String strShowName = FennoLorSDK.getAccountInfo().getShowName(accountKey);
                    if (strShowName != null && this.userName.equals(strShowName)) {
                        FennoLorSDK.getAccountInfo().removeAccountType(accountKey);
                        return;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception on the success path, from JSON parsing to number parsing, ends here
            // with the generic parameter_error dialog.
            e.printStackTrace();
            String errorMassige = FennoLorSDK.getResourceString("parameter_error");
            FennoLorSDK.showDailogError(mContext, errorMassige, "", null);
            LogUtil.LogE(TAG + "GetAccountBindInfoResponse get userData params error!");
        }
    }

    @Override
    public void onError(String strError) {
        // strError is used as a resource key, and the looked-up string is what the dialog shows.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(strError), "", null);
    }

}
