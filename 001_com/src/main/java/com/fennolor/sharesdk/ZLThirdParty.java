/*
 * Callers reach a platform through the singleton. getSDK creates the platform object on first use
 * and caches it in mSDKs. login, logout, share and customAction go through runInitted, which runs
 * the call at once on an initialised SDK; otherwise it calls init first and runs the call from the
 * init success callback on the UI thread. init reads its keys through getKey, which prefers the
 * application context stored by ApplicationOnCreate. mSDKs is touched only inside getSDK and
 * sdks(), both synchronized on the instance.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one SDK object a platform (ZLThirdSDKConstant.PLATFORM_TYPE_*) and routes calls to it.
 * Only Facebook, Twitter and VK have an SDK class; every call for another platform ends in its
 * failure callback. A platform is initialised on demand with the app id and secret the game puts
 * in its string resources (facebook_app_id; twitter_consumer_key, twitter_consumer_secret; vk_app_id).
 */
public class ZLThirdParty {
    private static final String TAG_HEAD = "ZLThirdParty ";
    private static ZLThirdParty sInstance = null;

    private final HashMap<Integer, ZLThirdSDKBase> mSDKs = new HashMap<Integer, ZLThirdSDKBase>();
    private Context mAppContext = null;

    /**
     * Created lazily under the class lock, so all threads share one instance and one mSDKs map.
     */
    public static synchronized ZLThirdParty getInstance() {
        if (sInstance == null) {
            sInstance = new ZLThirdParty();
        }
        return sInstance;
    }

    public void ApplicationOnCreate(Application application) {
        mAppContext = application;
        ZLThirdLogUtil.logD(TAG_HEAD + "ApplicationOnCreate");
    }

    /**
     * getSDK creates and caches the SDK object even for this query; an unknown platform answers
     * false.
     */
    public boolean isInitted(int platformType) {
        ZLThirdSDKBase sdk = getSDK(platformType);
        return sdk != null && sdk.isInitted();
    }

    public void init(Activity activity, int platformType, ZLThirdSDKInitCallBack callback) {
        // init does not consult isInitted, so calling it again runs the SDK's init again with
        // freshly read keys.
        ZLThirdSDKBase sdk = getSDK(platformType);
        if (sdk == null || activity == null) {
            callback.onFailed(unsupported(platformType));
            return;
        }
        try {
            // Facebook and VK take only an app id. The last branch can only be Twitter, the one
            // other type getSDK returns, and it gets both key and secret. A missing string
            // resource arrives here as null rather than as an exception.
            if (platformType == ZLThirdSDKConstant.PLATFORM_TYPE_FB) {
                sdk.init(activity, getKey(activity, "facebook_app_id"), null, callback);
            } else if (platformType == ZLThirdSDKConstant.PLATFORM_TYPE_VK) {
                sdk.init(activity, getKey(activity, "vk_app_id"), null, callback);
            } else {
                sdk.init(activity, getKey(activity, "twitter_consumer_key"), getKey(activity, "twitter_consumer_secret"), callback);
            }
        } catch (RuntimeException e) {
            ZLThirdLogUtil.logE(TAG_HEAD + "init failed: " + e);
            callback.onFailed("init failed: " + e.getMessage());
        }
    }

    public void login(final Activity activity, int platformType, final ZLThirdSDKLoginCallback callback) {
        runInitted(activity, platformType, new Call() {
            public void run(ZLThirdSDKBase sdk) {
                sdk.login(activity, callback);
            }

            public void fail(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    public void logout(final Activity activity, int platformType, final ZLThirdSDKLogoutCallback callback) {
        runInitted(activity, platformType, new Call() {
            public void run(ZLThirdSDKBase sdk) {
                sdk.logout(activity, callback);
            }

            public void fail(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /** Goes to the platform the share info names. */
    public void share(final Activity activity, final ZLThirdSDKShareInfo shareInfo, final ZLThirdSDKShareCallback callback) {
        // Checked before runInitted because the platform to use is read from the share info
        // itself.
        if (shareInfo == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share info is null");
            callback.onFailed("share info is null");
            return;
        }
        runInitted(activity, shareInfo.getPlatform(), new Call() {
            public void run(ZLThirdSDKBase sdk) {
                sdk.share(activity, shareInfo, callback);
            }

            public void fail(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    public void customAction(final Activity activity, int platformType, final String action, final Map<String, String> params, final ZLThirdSDKCustomActionCallback callback) {
        runInitted(activity, platformType, new Call() {
            public void run(ZLThirdSDKBase sdk) {
                sdk.customAction(activity, action, params, callback);
            }

            // The custom action callback has no failure method, so a failure arrives as a result
            // map with state "-1" and the message under errorMessage.
            public void fail(String msg) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("state", "-1");
                map.put("errorMessage", msg);
                callback.onCustomActionCallback(map);
            }
        });
    }

    /**
     * Sent to every SDK created so far, not only the one that opened the screen. Each SDK decides
     * whether the result is its own, as ZLThirdSDKVK does by checking for a pending login
     * callback.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ZLThirdSDKBase sdk : sdks()) {
            sdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * One deferred platform call: run receives the initialised SDK, and fail receives the message
     * of whatever stopped it.
     */
    private interface Call {
        void run(ZLThirdSDKBase sdk);

        void fail(String msg);
    }

    /** Runs the call at once when the platform is initialised, else after initialising it. */
    private void runInitted(final Activity activity, int platformType, final Call call) {
        final ZLThirdSDKBase sdk = getSDK(platformType);
        if (sdk == null || activity == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + unsupported(platformType));
            call.fail(unsupported(platformType));
            return;
        }
        // Already initialised: the call runs at once on the caller's thread.
        if (sdk.isInitted()) {
            call.run(sdk);
            return;
        }
        init(activity, platformType, new ZLThirdSDKInitCallBack() {
            @Override
            public void onSuccess(String msg) {
                // runOnUiThread runs the action at once when already on the UI thread and posts it
                // otherwise. ZLThirdSDKVK reports success synchronously from init, so the call
                // lands on the UI thread in both cases.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        call.run(sdk);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                // Failure is passed on in whatever thread the SDK reports it on, without switching
                // to the UI thread.
                call.fail(msg);
            }
        });
    }

    /**
     * An unknown type returns null and is not cached, so each later call for it tries again and
     * gets null again.
     */
    private synchronized ZLThirdSDKBase getSDK(int platformType) {
        ZLThirdSDKBase sdk = mSDKs.get(platformType);
        if (sdk == null) {
            if (platformType == ZLThirdSDKConstant.PLATFORM_TYPE_FB) {
                sdk = new ZLThirdSDKFacebook();
            } else if (platformType == ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER) {
                sdk = new ZLThirdSDKTwitter();
            } else if (platformType == ZLThirdSDKConstant.PLATFORM_TYPE_VK) {
                sdk = new ZLThirdSDKVK();
            } else {
                return null;
            }
            mSDKs.put(platformType, sdk);
        }
        return sdk;
    }

    /**
     * Copies the values under the lock, so onActivityResult iterates a snapshot while getSDK may
     * still add entries.
     */
    private synchronized ZLThirdSDKBase[] sdks() {
        return mSDKs.values().toArray(new ZLThirdSDKBase[0]);
    }

    private String getKey(Activity activity, String name) {
        // Before ApplicationOnCreate has run, the activity supplies the context.
        Context ctx = mAppContext != null ? mAppContext : activity.getApplicationContext();
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        // getIdentifier answers 0 when the package has no string of that name. The key is then
        // null, and the SDK's init decides what a null key means.
        return id == 0 ? null : ctx.getString(id);
    }

    /**
     * For example, type 42 gives "platform 42 is not supported".
     */
    private static String unsupported(int platformType) {
        return "platform " + platformType + " is not supported";
    }
}
