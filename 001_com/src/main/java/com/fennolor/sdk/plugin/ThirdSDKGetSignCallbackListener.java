/*
 * Picks one of two requests from shared flags on FennoLorSDK: a bind of the platform account, or a
 * login with it. For a bind, the saved openid and token come from either the guest fields or the
 * account-center fields, and the reply handler matches that choice. Both paths show the loading
 * dialog and then post from the UI thread.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Runs once a signature is there after a third-party login on the platform's side. From the bind
 * screen (is_bind_account_flag) or a guest bind (is_guest_login_bind) the platform account is bound
 * to the saved account; otherwise the player logs in on the server with it.
 */
public class ThirdSDKGetSignCallbackListener implements ZLGetHttpInfoCallbackListener {

    protected Activity mContext;
    protected String thirdUserIdOrCode;
    protected String thirdToken;
    protected String platformName;

    public ThirdSDKGetSignCallbackListener(Activity activity, String thirdUserIdOrCode, String thirdToken, String platformName) {
        mContext = activity;
        this.thirdUserIdOrCode = thirdUserIdOrCode;
        this.thirdToken = thirdToken;
        this.platformName = platformName;
    }

    @Override
    public void onResponse() {
        final String url;
        final Hashtable<String, String> paramTable;
        final HttpResponseListener response;
        // is_bind_account_flag wins when both flags are set, so guest is false and the
        // account-center openid and token are used. For example, bind flag false with guest flag
        // true gives guest true.
        if (FennoLorSDK.is_bind_account_flag || FennoLorSDK.is_guest_login_bind) {
            boolean guest = !FennoLorSDK.is_bind_account_flag;
            url = HttpConstant.getZlSvrUrl() + "/account2/bind_media_account";
            // A bind sends only dev_id from the device, and info stays empty.
            paramTable = StringUtil.ofTable(
                    "appid", HttpConstant.getZlAppId(),
                    "openid", guest ? FennoLorSDK.saveBindGuestOpenid : FennoLorSDK.saveBindAccountOpenid,
                    "token", guest ? FennoLorSDK.saveBindGuestToken : FennoLorSDK.saveBindAccountToken,
                    "media_plat", platformName,
                    "media_code", thirdUserIdOrCode,
                    "media_token", thirdToken,
                    "dev_id", FennoLorSDK.getDeviceId(),
                    "info", "",
                    "sig", FennoLorSDK.getLocalSignature());
            // Each kind of bind gets its own reply handler.
            response = guest ? new GuestBindThirdAccountResponse(mContext) : new UserCenterBindThirdAccountResponse(mContext);
        } else {
            // The same device JSON as the password login after register, with idfa left empty.
            String info = JSONUtil.toJsonString(StringUtil.ofTable(
                    "memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
                    "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
                    "idfa", ""));
            url = HttpConstant.getZlSvrUrl() + "/account2/media_user_login";
            paramTable = StringUtil.ofTable(
                    "appid", HttpConstant.getZlAppId(),
                    "media_plat", platformName,
                    "media_code", thirdUserIdOrCode,
                    "media_token", thirdToken,
                    "dev_id", FennoLorSDK.getDeviceId(),
                    "dev_type", DeviceUtil.getDeviceType(mContext),
                    "dev_model", DeviceUtil.getDeviceModel(),
                    "dev_sys", DeviceUtil.getAndroidSysVersion(),
                    "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
                    "info", info,
                    "sig", FennoLorSDK.getLocalSignature());
            // A platform login reply is handled like a token login.
            response = new LoginWithTokenResponse(mContext);
        }
        FennoLorSDK.showDailogLoading(mContext, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
        // HttpUtil must run on the main thread, so the post goes through runOnUiThread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // url, paramTable and response are final locals so the Runnable can capture them.
                HttpUtil.httpPostAsync(url, paramTable, response);
            }
        });
    }
}
