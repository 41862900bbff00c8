package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * One third-party platform SDK as ZLThirdParty drives it. The defaults keep the init values and
 * do nothing else; each platform overrides what it supports and calls super first.
 */
public abstract class ZLThirdSDKBase {

    /** Told when the platform's login token changes or ends. */
    public interface TokenExpiredCallback {
        void onExpired(String token, String userId);
    }

    protected TokenExpiredCallback mTokenExpiredCallback = null;
    protected String mAppId = null;
    protected String mAppSecret = null;
    private boolean mInitted = false;

    public void init(Activity activity, String appId, String appSecret, ZLThirdSDKInitCallBack callback) {
        mAppId = appId;
        mAppSecret = appSecret;
        mInitted = true;
    }

    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
    }

    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
    }

    public void getUserInfo(Activity activity, ZLThirdSDKLoginCallback callback) {
    }

    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback callback) {
    }

    public void customAction(Activity activity, String action, Map<String, String> params, ZLThirdSDKCustomActionCallback callback) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public boolean isInitted() {
        return mInitted;
    }

    /** The platform type, ZLThirdSDKConstant.PLATFORM_TYPE_*. */
    public abstract int getType();
}
