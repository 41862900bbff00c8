/*
 * Overrides only onResponse. Non-success replies get the inherited login handling, and success
 * starts a password login with the name and clear password kept from construction. Before sending,
 * the password goes through MD5Util.MD5Encode, RSAUtil.getPasswordWithTime and RSAUtil.RSAEncode
 * with the app key, in that order.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Handles the register reply. On "0" the new account logs in with its name and password, and
 * that login ends like any password login; error codes are handled as for a login.
 */
public class RegisterResponse extends LoginWithTokenResponse {

    protected String name;
    protected String clearPassword;

    public RegisterResponse(Activity context, String name, String clearPassword) {
        super(context);
        this.name = name;
        this.clearPassword = clearPassword;
    }

    @Override
    public void onResponse(String response) {
        // Anything but rescode "0", including a missing code, gets the inherited error handling.
        if (!"0".equals(JSONUtil.getStringMap(response).get("rescode"))) {
            super.onResponse(response);
            return;
        }
        LogUtil.LogD("RegisterResponse registered " + name);
        // Device details are sent as one JSON string, with idfa left empty.
        String info = JSONUtil.toJsonString(StringUtil.ofTable(
                "memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
                "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
                "idfa", ""));
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "name", name,
                "passwd", RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(clearPassword, ""))),
                "dev_id", FennoLorSDK.getDeviceId(),
                "dev_type", DeviceUtil.getDeviceType(mContext),
                "dev_model", DeviceUtil.getDeviceModel(),
                "dev_sys", DeviceUtil.getAndroidSysVersion(),
                "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
                "info", info);
        // A new loading dialog covers the follow-up login; LoginWithPwdResponse closes it when
        // that reply arrives.
        FennoLorSDK.showDailogLoading(mContext, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
        // Posted directly, since this runs in onPostExecute on the main thread.
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_passwd", paramTable, new LoginWithPwdResponse(mContext));
    }
}
