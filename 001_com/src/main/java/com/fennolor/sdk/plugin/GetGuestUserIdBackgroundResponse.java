/*
 * Handles the background reply to a guest user-id request, starting from account type 1. On
 * rescode "0" it reads usertype; any type other than "1" first drops the stored type-1 account and
 * switches accountType. It then keeps openid and token in FennoLorSDK's saveBindGuest fields,
 * saves an account map, marks the SDK logged in and passes state "0" plus that map to the
 * callback. Every failure, including exceptions and transport errors, reports state "-1" with a
 * msg; each report is skipped when the callback is null.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GetGuestUserIdBackgroundResponse implements HttpResponseListener {
    protected Activity mContext = null;
    /**
     * Set to 1 by the constructor; onResponse may replace it with the returned user type, and
     * getQuickKey matches against it.
     */
    protected int accountType;
    protected ZLGetGuestUserIdCallBack m_ZLGetGuestUserIdCallBack = null;

    /**
     * Returns the first stored account whose type equals accountType, or null when none match.
     */
    private AccountKey getQuickKey() {
        for (AccountKey key : FennoLorSDK.getAccountInfo().getAccountList()) {
            if (key.getAccountType() == accountType) {
                return key;
            }
        }
        return null;
    }

    public GetGuestUserIdBackgroundResponse(Activity activity, ZLGetGuestUserIdCallBack callBack) {
        mContext = activity;
        m_ZLGetGuestUserIdCallBack = callBack;
        accountType = 1;
    }

    @Override
    public void onResponse(String result) {
        LogUtil.LogD("GetGuestUserIdBackgroundResponse=" + result);
        Map<String, String> map = JSONUtil.getStringMap(result);

        // The dialog is closed before rescode is checked, so it closes for every reply that
        // reaches onResponse.
        FennoLorSDK.closeDailog();
        String rescode = map.get("rescode");
        // Only the exact string "0" counts as success.
        if (rescode != null && !"".equals(rescode) && rescode.equals("0")) {
            try {
                String usertype = StringUtil.formatString(map.get("usertype"));
                // 根据返回值修改当前账号为正式账号
                // getQuickKey must run before accountType changes, because it matches on the
                // current type, which is still 1 here.
                if (!usertype.equals("1")) {
                    // 游客会话结束，需删除游客Openid的记录
                    AccountKey quickKey = getQuickKey();
                    if (quickKey != null) {
                        FennoLorSDK.getAccountInfo().removeAccountType(quickKey);
                    }
                    // For usertype "3", the type-1 key is removed and accountType becomes 3. A
                    // non-numeric usertype throws here after that removal, and the catch reports
                    // state "-1".
                    accountType = Integer.parseInt(usertype);
                }

                String token = StringUtil.formatString(map.get("token"));
                String openid = StringUtil.formatString(map.get("openid"));
                String showtype = StringUtil.formatString(map.get("showtype"));
                String showname = StringUtil.formatString(map.get("showname"));
                String userid = StringUtil.formatString(map.get("userid"));

                // The openid and token are kept in FennoLorSDK before either branch saves the
                // account.
                FennoLorSDK.saveBindGuestOpenid = openid;
                FennoLorSDK.saveBindGuestToken = token;

                Map<String, String> appendInfoList = new HashMap<String, String>();
                // Branches on the possibly updated accountType; both branches store the same keys,
                // with the server's openid as "userid" and its userid as "uni_userid".
                if (AccountType.isGuestUser(accountType)) {
                    // 游客仍为游客登录
                    appendInfoList.put("token", token);
                    appendInfoList.put("userid", openid);
                    appendInfoList.put("usertype", usertype);
                    appendInfoList.put("username", showname);
                    appendInfoList.put("showname", showname);
                    appendInfoList.put("showtype", showtype);
                    appendInfoList.put("uni_userid", userid);
                    // userData is added only when the reply carries it.
                    if (map.containsKey("userData")) {
                        String userData = StringUtil.formatString(map.get("userData"));
                        appendInfoList.put("userData", userData);
                    }

                    FennoLorSDK.getAccountInfo().saveAccountInfo(accountType, appendInfoList);
                    FennoLorSDK.getAccountInfo().setIsLogined(true);//设置登录标志
                } else {
                    // 游客身份转换正式
                    // 删除原游客账号
                    String accountId = StringUtil.formatString(map.get("openid"));
                    // The removed key pairs type 1 with the openid from this reply.
                    AccountKey accountKey = new AccountKey(1, accountId);
                    FennoLorSDK.getAccountInfo().removeAccountType(accountKey);
                    appendInfoList.put("userid", openid);
                    appendInfoList.put("token", token);
                    appendInfoList.put("usertype", usertype);
                    appendInfoList.put("showtype", showtype);
                    appendInfoList.put("showname", showname);
                    appendInfoList.put("username", showname);
                    appendInfoList.put("uni_userid",userid);
                    if (map.containsKey("userData")) {
                        String userData = StringUtil.formatString(map.get("userData"));
                        appendInfoList.put("userData", userData);
                    }
                    FennoLorSDK.getAccountInfo().saveAccountInfo(accountType, appendInfoList);
                    FennoLorSDK.getAccountInfo().setIsLogined(true);//设置登录标志
                }

                LogUtil.LogI("GetGuestUserIdBackgroundResponse success!");

                // The callback is optional; account data is saved whether or not one is set.
                if (m_ZLGetGuestUserIdCallBack != null) {
                    HashMap<String, String> stateMap = new HashMap<String, String>();
                    stateMap.put("state", "0");
                    // appendInfoList has no "state" key, so putAll adds the account fields without
                    // replacing state "0".
                    stateMap.putAll(appendInfoList);
                    m_ZLGetGuestUserIdCallBack.onGetUserIdCallBack(stateMap);
                }

            } catch (Exception e) {
                // An exception from parsing, saving or the callback lands here; account changes
                // already made stay in place.
                e.printStackTrace();
                LogUtil.LogE("GetGuestUserIdBackgroundResponse encode http data error!");
                if (m_ZLGetGuestUserIdCallBack != null) {
                    HashMap<String, String> stateMap = new HashMap<String, String>();
                    stateMap.put("state", "-1");
                    // The failure msg carries the raw reply.
                    stateMap.put("msg", result);
                    m_ZLGetGuestUserIdCallBack.onGetUserIdCallBack(stateMap);
                }
            }
        } else if (rescode != null && !"".equals(rescode)) {
            LogUtil.LogE("GetGuestUserIdBackgroundResponse http back retcode error!");
            if (m_ZLGetGuestUserIdCallBack != null) {
                HashMap<String, String> stateMap = new HashMap<String, String>();
                stateMap.put("state", "-1");
                stateMap.put("msg", result);
                m_ZLGetGuestUserIdCallBack.onGetUserIdCallBack(stateMap);
            }
        } else {
            LogUtil.LogE("GetGuestUserIdBackgroundResponse http back data error!");
            if (m_ZLGetGuestUserIdCallBack != null) {
                HashMap<String, String> stateMap = new HashMap<String, String>();
                stateMap.put("state", "-1");
                stateMap.put("msg", result);
                m_ZLGetGuestUserIdCallBack.onGetUserIdCallBack(stateMap);
            }
        }
    }

    @Override
    public void onError(String errorCode) {
        LogUtil.LogD("StandAloneGuestGetUserIdResponse=" + errorCode);

        // Transport errors report state "-1" with the error code in msg, and no account data
        // changes.
        if (m_ZLGetGuestUserIdCallBack != null) {
            HashMap<String, String> stateMap = new HashMap<String, String>();
            stateMap.put("state", "-1");
            stateMap.put("msg", "getUserIdFromSDKServer errorCode = " + errorCode);
            m_ZLGetGuestUserIdCallBack.onGetUserIdCallBack(stateMap);
        }
    }
}
