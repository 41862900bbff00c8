package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

/**
 * VK login, logout and share adapter. The login result comes back through onActivityResult; the
 * platform code 1006 matches the one ZLThirdSDKVKShareInfo reports.
 */
public class ZLThirdSDKVK extends ZLThirdSDKBase {

    private static final String TAG_HEAD = "ZLThirdSDKVK ";
    private ZLThirdSDKLoginCallback mLoginCallBack = null;

    @Override
    public void init(Activity activity, String appId, String appSecret, ZLThirdSDKInitCallBack callback) {
        // A missing or non-numeric app id throws here, before the platform counts as initialised.
        int vkAppId = Integer.parseInt(appId);
        super.init(activity, appId, appSecret, callback);
        VKSdk.customInitialize(activity.getApplicationContext(), vkAppId, null);
        callback.onSuccess("init success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        super.login(activity, callback);
        mLoginCallBack = callback;
        VKSdk.login(activity);
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        super.logout(activity, callback);
        VKSdk.logout();
        callback.onSuccess("logout success");
    }

    @Override
    public void share(final Activity activity, ZLThirdSDKShareInfo shareInfo, final ZLThirdSDKShareCallback callback) {
        super.share(activity, shareInfo, callback);
        // 2006 is the type ZLThirdSDKVKShareInfo returns, which is what makes the cast below hold.
        final VKShareDialogBuilder builder = shareInfo.getType() == ZLThirdSDKConstant.SHARE_TYPE_VK
                ? ((ZLThirdSDKVKShareInfo) shareInfo).getVkShareBuilder() : null;
        if (builder == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareInfo");
            callback.onFailed("share vk failed");
            return;
        }
        builder.setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                callback.onSuccess("post " + postId);
            }

            @Override
            public void onVkShareCancel() {
                callback.onCancel();
            }

            @Override
            public void onVkShareError(VKError error) {
                callback.onFailed(String.valueOf(error));
            }
        });
        // The share may come from a download thread; the dialog is shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                builder.show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (mLoginCallBack == null) {
            return;
        }
        // VKSdk answers only results of its own login screen.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                mLoginCallBack.onSuccess(token.userId, token.accessToken, "", "");
            }

            @Override
            public void onError(VKError error) {
                // A login screen closed without an answer carries no error: the user cancelled.
                if (error == null || error.errorCode == VKError.VK_CANCELED) {
                    mLoginCallBack.onCancel();
                } else {
                    mLoginCallBack.onFailed(String.valueOf(error));
                }
            }
        });
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_VK;
    }
}
