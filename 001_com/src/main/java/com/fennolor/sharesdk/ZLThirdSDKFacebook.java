/*
 * Adapts the Facebook SDK to the ZLThirdSDKBase operations, reporting every result through the
 * caller's callback. init must run first, because the SDK's initialize callback creates the
 * CallbackManager and AccessTokenTracker that login, share and isInitted depend on. Login and
 * share dialog results arrive only when the host activity forwards onActivityResult, which hands
 * them to that CallbackManager. The token from the last successful login is kept in curAccessToken
 * and read by the requestFacebookUserInfo custom action. Token changes seen by the tracker between
 * onResume and onPause are passed on to mTokenExpiredCallback.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZLThirdSDKFacebook extends ZLThirdSDKBase
{

    private static final String TAG = ZLThirdSDKFacebook.class.getSimpleName();
    private static final String TAG_HEAD = "ZLThirdSDKFacebook ";
    /**
     * This is the only read permission requested at login.
     */
    private static final String PERMISSION_DEFAULT = "public_profile";

    /**
     * Created in the SDK initialize callback, not directly in init, so it stays null until that
     * callback runs. onActivityResult skips forwarding while it is null.
     */
    private CallbackManager mCallbackManager = null;
    private AccessTokenTracker mAccessTokenTracker = null;
    /**
     * Set only by a successful login; requestFacebookUserInfo does nothing while it is null.
     */
    private AccessToken curAccessToken = null;

    @Override
    public void init(Activity _activity, String _appId, String _appSecret, final ZLThirdSDKInitCallBack _callback) {
        super.init(_activity, _appId, _appSecret, _callback);
        // The id is set before sdkInitialize, so initialization uses _appId.
        FacebookSdk.setApplicationId(_appId);
        // The listener fires once the SDK is ready. Only then are the callback manager and tracker
        // created and _callback.onSuccess called, so isInitted stays false until this point.
        FacebookSdk.sdkInitialize(_activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                mCallbackManager = CallbackManager.Factory.create();
                // The tracker reports every current-token change, including a change to null on
                // logout, to onLoginStateChange.
                mAccessTokenTracker = new AccessTokenTracker()
                {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken _oldTk, AccessToken _newTk) {
                        onLoginStateChange(_oldTk, _newTk);
                    }
                };
                _callback.onSuccess("init success");
            }
        });
        // App event logging is activated right after the initialize call is made, without waiting
        // for onInitialized.
        AppEventsLogger.activateApp(_activity.getApplication(),_appId);
    }

    @Override
    public void login(Activity _activity, final ZLThirdSDKLoginCallback _callback) {
        super.login(_activity, _callback);

        ZLThirdLogUtil.logD(TAG_HEAD + " stat facebook login!");
        if (getLoginManager() == null) {
            ZLThirdLogUtil.logE("ZLThirdSDKFacebook uninitted");
            return;
        }

        // The callback is registered before the login call below, because the result arrives later
        // through onActivityResult and mCallbackManager.
        getLoginManager().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                ZLThirdLogUtil.logI("ZLThirdSDKFacebook login success");
                curAccessToken = loginResult.getAccessToken();
                if (curAccessToken != null && loginResult != null) {
                    // On success the callback receives the user id, the token string, the token's
                    // toString and an empty fourth argument.
                    _callback.onSuccess(
                            curAccessToken.getUserId(),
                            curAccessToken.getToken(),
                            curAccessToken.toString(),
                            ""
                    );
                } else {
                    _callback.onFailed("return result error");
                }
            }

            @Override
            public void onCancel() {
                ZLThirdLogUtil.logI("ZLThirdSDKFacebook login cancel");
                _callback.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                // On error the SDK session is logged out before the failure is reported, so a
                // later login starts with no current token.
                getLoginManager().logOut();
                ZLThirdLogUtil.logI("ZLThirdSDKFacebook login failed");
                if (e != null) {
                    _callback.onFailed(e.getMessage());
                } else {
                    _callback.onFailed("error code is null");
                }
            }
        });


        // A capacity of 1 matches the single default permission.
        ArrayList<String> permissions = new ArrayList<>(1);
        permissions.add(PERMISSION_DEFAULT);
        getLoginManager().logInWithReadPermissions(_activity, permissions);
    }

    @Override
    public void logout(Activity _activity, ZLThirdSDKLogoutCallback _callback) {

        super.logout(_activity, _callback);

        Log.e(TAG_HEAD,"facebook will logout!");

        // A null login manager is reported as failure. Otherwise logOut runs and success is
        // reported at once, without waiting for any SDK confirmation.
        if (getLoginManager() == null) {
            ZLThirdLogUtil.logE("ZLThirdSDKFacebook uninitted");
            _callback.onFailed("logout fail!");
            return;
        }

        getLoginManager().logOut();
        _callback.onSuccess("logout success!");
    }

    @Override
    public void share(final Activity _activity, final ZLThirdSDKShareInfo _shareInfo, final ZLThirdSDKShareCallback _callback) {
        super.share(_activity, _shareInfo, _callback);

        // Invalid parameters are only logged; the callback is not invoked, so the caller gets no
        // result.
        if (_activity == null || _shareInfo == null || _callback == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
            return;
        }

        // ZLThirdSDKFacebookShareInfo returns SHARE_TYPE_FB, and the cast below relies on that
        // value identifying it.
        if (_shareInfo.getType() != ZLThirdSDKConstant.SHARE_TYPE_FB) {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareinfo type");
            return;
        }

        final ZLThirdSDKFacebookShareInfo facebookShareInfo = (ZLThirdSDKFacebookShareInfo)_shareInfo;
        // Photo content skips canShowShareDialog and the dialog callback, so no success, cancel or
        // failure is reported for it. Only the first photo's image URL is sent.
        if ( facebookShareInfo.getContent() instanceof SharePhotoContent){
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // photos are handed to the Facebook app through a send intent
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, ((SharePhotoContent) facebookShareInfo.getContent()).getPhotos().get(0).getImageUrl());
                    shareIntent.setType("image/*");
                    shareIntent.setPackage("com.facebook.katana");
                    _activity.startActivity(Intent.createChooser(shareIntent, "title"));
                }
            });
        }else if(canShowShareDialog(facebookShareInfo.getContent())){
            final ShareDialog shareDialog = new ShareDialog(_activity);
            // This uses the same CallbackManager as login, so the dialog result also depends on
            // onActivityResult being forwarded.
            shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {
                    _callback.onSuccess(result!=null ? result.toString() : "share success");
                }

                @Override
                public void onCancel() {
                    _callback.onCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    _callback.onFailed(e!=null ? e.getMessage() : "share failed");
                }
            });
            shareDialog.show(facebookShareInfo.getContent());
        }else {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported facebook share type");
        }
    }

    @Override
    public boolean isInitted() {
        // True only after the initialize callback in init has created both objects.
        return mAccessTokenTracker != null && mCallbackManager != null;
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_FB;
    }

    @Override
    public void getUserInfo(Activity _activity, ZLThirdSDKLoginCallback _callback) {
        // Adds nothing to the base behaviour.
        super.getUserInfo(_activity, _callback);
    }

    @Override
    public void customAction(Activity _activity, String action, Map<String,String> param, final ZLThirdSDKCustomActionCallback _callback) {
        // The invite action always answers state -1, with a message saying Facebook has deprecated
        // this interface. A null callback is only logged.
        if (action.equals("invite")) {
            Map<String,String> map = new HashMap<>();
            map.put("state","-1");
            map.put("errorMessage","该接口已被 Facebook 弃用，不再支持");
            if(_callback != null) {
                _callback.onCustomActionCallback(map);
            }else{
                Log.e(TAG, "customAction invite _callback is null！");
            }
            return;
        }
        // Sends a Graph "me" request for the logged-in user. Success yields state 0 with the
        // response JSON as msg; an SDK error yields state -1.
        if (action.equals("requestFacebookUserInfo")) {

            try {
                final String fields = param.get("fields");
                // Without a token from a successful login, the action returns without calling the
                // callback.
                if (curAccessToken != null ) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GraphRequest request =GraphRequest.newMeRequest(
                                    curAccessToken, new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {

                                            // A null response and a response carrying an error
                                            // both count as failure.
                                            if (response != null && response.getError() == null ) {
                                                Log.i(TAG, "customAction Faceboook 获取用户信息成功！");

                                                Map<String,String> map = new HashMap<>();
                                                map.put("state","0");
                                                map.put("msg",object.toString());

                                                _callback.onCustomActionCallback(map);

                                            } else {
                                                Log.e(TAG, "customAction Faceboook 获取用户信息失败！");

                                                Map<String,String> map = new HashMap<>();
                                                map.put("state","-1");
                                                map.put("msg","customAction requestFacebookUserInfo error!");

                                                _callback.onCustomActionCallback(map);
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();

                            // Without a non-empty fields entry, the request is sent with an empty
                            // parameters Bundle and no fields parameter.
                            if (fields != null && !TextUtils.isEmpty(fields)) {
                                parameters.putString("fields",fields);
                            }
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    });
                }
            } catch (Exception e) {
                // Exceptions raised during setup, such as param being a null map, report state -1
                // under errorMessage rather than msg.
                e.printStackTrace();
                Log.e(TAG, "customAction Faceboook 获取用户信息失败！");

                Map<String,String> map = new HashMap<>();
                map.put("state","-1");
                map.put("errorMessage","Faceboook 获取用户信息失败！");

                _callback.onCustomActionCallback(map);
            }
        }
    }

    @Override
    public void onResume(Activity _activity) {
        super.onResume(_activity);
        if (mAccessTokenTracker != null) {
            // Token changes are tracked only between onResume and onPause.
            mAccessTokenTracker.startTracking();
        }
    }

    @Override
    public void onPause(Activity _activity) {
        super.onPause(_activity);
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }
    }

    @Override
    public void onDestroy(Activity _activity) {
        super.onDestroy(_activity);
    }

    @Override
    public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(_activity, requestCode, resultCode, data);
        // Forwarding is skipped until init's callback has created the manager. Without forwarding,
        // login and share dialog results never reach their registered callbacks.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps a token change to onExpired(token, userId). A new token supplies both values, a change
     * to null keeps the old user id with a null token, and two nulls give two nulls. For example,
     * after logOut _newTk is null and _oldTk holds user 123, so onExpired(null, "123") is called.
     */
    private void onLoginStateChange(AccessToken _oldTk, AccessToken _newTk) {
        if (mTokenExpiredCallback == null) {
            return;
        }
        if (_newTk != null) {
            mTokenExpiredCallback.onExpired(_newTk.getToken(), _newTk.getUserId());
        } else if(_oldTk != null) {
            mTokenExpiredCallback.onExpired(null, _oldTk.getUserId());
        } else {
            mTokenExpiredCallback.onExpired(null, null);
        }
    }

    private LoginManager getLoginManager() {
        // Always the SDK's shared LoginManager, so the callbacks registered in login and logOut
        // calls act on that single instance.
        return LoginManager.getInstance();
    }

    /**
     * Returns false for null and for any class other than link, photo or video; otherwise
     * ShareDialog.canShow decides for the content's class. Photo content does not reach here from
     * share, because share handles it first.
     */
    private boolean canShowShareDialog(ShareContent<?, ?> _content)
    {
        if (_content == null) {
            return false;
        }
        if (_content instanceof ShareLinkContent) {
            return ShareDialog.canShow(ShareLinkContent.class);
        } else if (_content instanceof SharePhotoContent) {
            return ShareDialog.canShow(SharePhotoContent.class);
        } else if (_content instanceof ShareVideoContent) {
            return ShareDialog.canShow(ShareVideoContent.class);
        }
        return false;
    }
}
