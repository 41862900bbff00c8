/*
 * Handles the server reply when a third-party account is bound from the user center. Error codes
 * go first to FennoLorSDK.checkErrorType, with the activity and showtype passed for code 10170,
 * and otherwise become an error dialog. On success it clears the pending bind token and openid and
 * saves the first account from userData. It also clears is_bind_account_flag and gives the new
 * top-level token and openid to the bind screen. Every parsing failure ends in one parameter_error
 * dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UserCenterBindThirdAccountResponse implements HttpResponseListener {
    private static final String TAG = UserCenterBindThirdAccountResponse.class.getSimpleName();
    /**
     * Activity that receives error dialogs and, when it is a ZLSDKBindAccountActivity, the
     * refreshed data.
     */
    protected Activity mContext;

    public UserCenterBindThirdAccountResponse(Activity context) {
        this.mContext = context;
    }

    @Override
    public void onResponse(String json) {
        LogUtil.LogD("UserCenterBindThirdAccountResponse=" + json);
        Map<String, String> map = JSONUtil.getStringMap(json);

        // Runs before the rescode checks, so the dialog closes on every path after parsing.
        FennoLorSDK.closeDailog();

        String rescode = map.get("rescode");

        if (rescode == null || "".equals(rescode)) {
            return;
        }

        if (!rescode.equals("0")) {

            // Taken from the top-level reply; the three-argument checkErrorType is used only for
            // rescode "10170" with non-empty showtype.
            String showType = StringUtil.formatString(map.get("showtype"));
            //判断是否是错误码提示跳转业务逻辑的
            if (showType != null && !TextUtils.isEmpty(showType) && "10170".equals(rescode)) {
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
                // A non-empty err_messige is shown verbatim; otherwise ErrorConstant builds the
                // message from the code and optional messige.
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
                LogUtil.LogD("UserCenterBindThirdAccountResponse  error: " + rescode);
            }

            return;
        }
        // Cleared as soon as rescode is "0", before parsing, so they stay empty even if userData
        // turns out empty or malformed.
        FennoLorSDK.saveBindAccountToken = "";
        FennoLorSDK.saveBindAccountOpenid = "";
        String jsonUserData = "";
        try {
            // An empty userData ends with a toast and no saved account.
            jsonUserData = StringUtil.formatString(map.get("userData"));
            if (jsonUserData == null || TextUtils.isEmpty(jsonUserData)) {
                FennoLorSDK.showShortToast("UserCenterBindThirdAccountResponse get userData is null!");
                return;
            }
            Map<String, String> userDataMap = JSONUtil.getStringMap(jsonUserData);
            Set<Map.Entry<String, String>> userDataSet = userDataMap.entrySet();
            Iterator<Map.Entry<String, String>> iter = userDataSet.iterator();
            // The first entry's value must be a list of account objects; an empty object throws
            // here and lands in the catch.
            Map.Entry<String, String> entry = iter.next();
            String jsonUserList = entry.getValue();
            List<String> userList = JSONUtil.getStringList(jsonUserList);

            // Only the first listed account is saved; an empty list or a missing key throws into
            // the catch.
            JSONObject jsonFirstUser = new JSONObject(userList.get(0));

            String usertype = StringUtil.formatString(jsonFirstUser.getString("usertype"));
            String showname = StringUtil.formatString(jsonFirstUser.getString("showname"));
            String showtype = StringUtil.formatString(jsonFirstUser.getString("showtype"));
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("token", StringUtil.formatString(jsonFirstUser.getString("token")));
            resultMap.put("userid",StringUtil.formatString(jsonFirstUser.getString("openid")));
            resultMap.put("usertype", usertype);
            resultMap.put("showname", showname);
            resultMap.put("showtype", showtype);
            if (map.containsKey("userData")) {
                String userData = StringUtil.formatString(map.get("userData"));
                resultMap.put("userData", userData);
            }
            // Integer.valueOf on a non-numeric usertype throws before saving, so a bad type stores
            // nothing.
            FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), resultMap);
            // Reset after the save and before the new-token check, so the flag clears even if that
            // check fails.
            if (FennoLorSDK.is_bind_account_flag) {
                FennoLorSDK.is_bind_account_flag = false;
            }
            // These are the credentials returned for the session after binding, separate from the
            // listed account's token.
            String newtoken = StringUtil.formatString(map.get("token"));// 新的token
            String newopenid = StringUtil.formatString(map.get("openid"));// 新的openid
            if (newtoken == null || TextUtils.isEmpty(newtoken)
                    || newopenid == null || TextUtils.isEmpty(newopenid)) {
                FennoLorSDK.showShortToast("UserCenterBindThirdAccountResponse get newToken or newOpenid is null!");
                LogUtil.LogE(TAG + "UserCenterBindThirdAccountResponse get newToken or newOpenid is null!");
                return;
            }

            // Callers of other activity types get the saved account but no screen refresh.
            if (mContext instanceof ZLSDKBindAccountActivity) {
                ((ZLSDKBindAccountActivity) mContext).refreshData(newtoken, newopenid, jsonUserData);
            }
        } catch (Exception e) {
            // Any exception after the pending values were cleared shows the generic
            // parameter_error dialog.
            e.printStackTrace();
            String errorMassige = FennoLorSDK.getResourceString("parameter_error");
            FennoLorSDK.showDailogError(mContext, errorMassige, "", null);
        }
    }

    @Override
    public void onError(String strError) {
        // strError names a string resource whose text becomes the dialog message.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(strError), "", null);
    }

}
