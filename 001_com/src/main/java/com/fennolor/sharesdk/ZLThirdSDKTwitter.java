/*
 * Wraps the Twitter Kit SDK behind the shared ZLThirdSDKBase interface. init configures Twitter
 * with the app key pair and reports to the init callback. share opens a composer that a
 * ZLThirdSDKTwitterShareInfo prepared earlier. login runs authorization through one
 * TwitterAuthClient shared by all instances. The login result arrives asynchronously, so the host
 * activity must forward onActivityResult here, and only results carrying the client's request code
 * reach the client.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLThirdSDKTwitter extends ZLThirdSDKBase{

    private static final String TAG = "ZLThirdSDKTwitter";
    /**
     * Static, so it is shared by every instance; created on the first login, and null until then,
     * which makes onActivityResult ignore every result that arrives before any login.
     */
    private static TwitterAuthClient twitterClient;
    /**
     * Overwritten on each login call, so if two logins overlap, both SDK results are delivered to
     * the most recent callback.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack = null;
    @Override
    public void init(Activity activity, String appId, String appSecret, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appSecret, callback);
        // If either key is null, Twitter is not initialized at all, yet the method still falls
        // through to onSuccess below.
        if (appId != null && appSecret != null) {
            Twitter.initialize(new TwitterConfig.Builder(activity)
                    .logger(new DefaultLogger(Log.VERBOSE))
                    .twitterAuthConfig(new TwitterAuthConfig(appId, appSecret))
                    .debug(false)
                    .build());
            try {
                // Called only to see whether initialization took effect; an IllegalStateException
                // here means it did not.
                TwitterCore.getInstance();
            } catch (IllegalStateException e) {
                Twitter.getLogger().e("Twitter", e.getMessage());
                try {
                    // The failure text is a JSON object such as {"exception":"<message>"}; if
                    // building it fails, the plain JSON error message is sent instead.
                    JSONObject msg = new JSONObject();
                    msg.put("exception", e.getMessage());
                    callback.onFailed(msg.toString());
                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                    callback.onFailed(jsonError.getMessage());
                }
                // Returning here keeps onSuccess from firing after onFailed, so the callback is
                // told exactly once.
                return;
            }
            Log.e(TAG,"twitter 初始化完毕");
        }
        callback.onSuccess("init success");
    }

    @Override
    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback callback) {
        super.share(activity, shareInfo, callback);
        // super.share has already received these arguments; a failure is reported only when there
        // is a callback to receive it.
        if(activity == null || shareInfo == null || callback == null){
            ZLThirdLogUtil.logE(TAG+" share param error!");
            if (callback != null) {
                callback.onFailed("share twitter failed");
            }
            return;
        }
        // SHARE_TYPE_TWITTER is the type ZLThirdSDKTwitterShareInfo returns, which is what makes
        // the cast below hold.
        if (shareInfo.getType() == ZLThirdSDKConstant.SHARE_TYPE_TWITTER) {
            ZLThirdSDKTwitterShareInfo twitterShareInfo = (ZLThirdSDKTwitterShareInfo)shareInfo;
            ZLThirdSDKTwitterCustomComposer.Builder builder = twitterShareInfo.getShareBuilder();
            if(builder == null){
                ZLThirdLogUtil.logE(TAG+" shareBuilder is empty");
                callback.onFailed("share twitter failed");
                return;
            }
            builder.show();
            // Success is reported as soon as show() returns, without waiting for anything from the
            // composer.
            callback.onSuccess("share twitter success");
        }else {
            ZLThirdLogUtil.logE(TAG+" unsupported shareInfo type");
            callback.onFailed("share twitter failed");
        }

    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        //直接回调成功
        callback.onSuccess("logout success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        mLoginCallBack = callback;
        try {
            if (twitterClient == null) {
                // Created under the class lock, so concurrent first logins end up sharing one
                // client.
                synchronized (ZLThirdSDKTwitter.class) {
                    if (twitterClient == null)
                        twitterClient = new TwitterAuthClient();
                }
            }
            twitterClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    // Only the OAuth token and secret are passed; the last two arguments are
                    // always empty strings.
                    mLoginCallBack.onSuccess(token, secret, "", "");
                }

                @Override
                public void failure(TwitterException e) {
                    mLoginCallBack.onFailed(e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown while creating the client or starting authorization go to the same
            // callback as asynchronous failures.
            mLoginCallBack.onFailed(e.getMessage());

        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Results for other request codes are left to other handlers, which keeps this SDK from
        // consuming unrelated activity results.
        if (twitterClient != null && requestCode == twitterClient.getRequestCode()) {
            twitterClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER;
    }
}
