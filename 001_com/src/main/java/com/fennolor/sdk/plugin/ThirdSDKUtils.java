/*
 * Turns platform name strings into ZLThirdParty platform type ids, then drives third-party login,
 * logout, sharing and custom actions through the ZLThirdParty singleton. Login, logout and share
 * first map the name and stop on 0. They then act at once if the platform is already initialised,
 * or call init and continue from its success callback; an init failure is only logged. Login
 * results go to FennoLorSDK.mZLThirdLoginCallBack in standalone mode and otherwise into a delayed
 * signature check. Shares are routed to Facebook, VK or Twitter builders, and logout and share
 * outcomes are only logged.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKConstant;
import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;
import com.fennolor.sharesdk.ZLThirdSDKFacebookShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKInitCallBack;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.fennolor.sharesdk.ZLThirdSDKLogoutCallback;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;
import com.fennolor.sharesdk.ZLThirdSDKTwitterShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKVKShareInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ThirdSDKUtils {

    public static String BUNDLE_APPID = "bundle_appid";
    public static String BUNDLE_APPKEY = "bundle_appkey";

    /**
     * Platform names accepted by the public methods; getPlatformType turns them into
     * ZLThirdSDKConstant type ids by exact string match.
     */
    public static String PLATFORM_ZL = "zalmemex";
    public static String PLATFORM_QQ = "qq";
    public static String PLATFORM_WX = "wechat";
    public static String PLATFORM_WB = "weibo";
    public static String PLATFORM_FB = "facebook";
    public static String PLATFORM_GP = "googleplay";
    public static String PLATFORM_VK = "vk";// vkontakte
    public static String PLATFORM_LINE = "line";// Line
    public static String PLATFORM_INSTAGRAM = "instagram";// Instagram
    public static String PLATFORM_TWITTER = "twitter";// Twitter
    public static String PLATFORM_KAKAO = "kakao";// Kakao

    private static final String TAG_HEAD = "ThirdSDKUtils ";
    /**
     * TAG is the bare class name with no trailing space, so log text built from it runs straight
     * into what follows, unlike TAG_HEAD.
     */
    private static final String TAG = ThirdSDKUtils.class.getSimpleName();

    // third login with platform type name
    public static void thirdLogin(Activity activity, String platformname) {
        LogUtil.LogE("third Login " + platformname);
        int platformtype = getPlatformType(platformname);
        LogUtil.LogE("third Login " + platformname + ", platform id:" + platformtype);
        // An unknown name returns silently, so the caller gets no login result and no dialog.
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        // Only wechat is code-based; the flag is fixed here and carried through init into
        // doLoginImpl, which then sends the token in place of the user id.
        final boolean isUseCode = isLoginWithCode(platformname);
        // If the platform is already initialised, login starts at once on the calling thread;
        // otherwise init runs first and login continues only from its success callback.
        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            LogUtil.LogE(platformname + " has initted");
            doLoginImpl(activity, platformtype, platformname, isUseCode);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype,
                    new ZLThirdSDKInitCallBack() {

                        @Override
                        public void onSuccess(String msg) {
                            LogUtil.LogI(TAG_HEAD + msg);
                            // After init, login is posted to the UI thread, while the logout and
                            // share paths below call straight from the init callback.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    doLoginImpl(activity, platformtype, platformname, isUseCode);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String msg) {
                            // An init failure is only logged; no login callback or error dialog
                            // follows, so a waiting caller hears nothing.
                            LogUtil.LogI(TAG_HEAD + msg);
                        }
                    });
        }
    }

    /**
     * Same flow as thirdLogOut, but the type comes from the platform name, so an unknown name is
     * caught as 0.
     */
    public static void thirdLogOutWithPlatformName(Activity activity, String platformName) {
        int platformtype = getPlatformType(platformName);
        LogUtil.LogE(TAG + "third LogOut platform id:" + platformtype);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        // A platform that is already initialised logs out at once; otherwise init runs first, and
        // logout happens only if init succeeds.
        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            LogUtil.LogE(TAG + platformtype + " has initted");
            doLogOutImpl(activity, platformtype);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype,
                    new ZLThirdSDKInitCallBack() {
                        @Override
                        public void onSuccess(String msg) {
                            LogUtil.LogE(TAG + "init success " + msg);
                            // Runs on whatever thread delivers the init callback; unlike login
                            // there is no hop to the UI thread.
                            doLogOutImpl(activity, platformtype);
                        }

                        @Override
                        public void onFailed(String msg) {
                            // An init failure ends the logout with log lines only.
                            LogUtil.LogE(TAG + "init fail " + msg);
                            LogUtil.LogI(TAG_HEAD + msg);
                        }
                    });
        }
    }

    /**
     * Takes a raw type id and rejects only 0, so any other number goes to ZLThirdParty as given. A
     * 0 from getPlatformTypeWithUserType, meaning an unmapped user type, stops here.
     */
    public static void thirdLogOut(Activity activity, int platformtype) {
        LogUtil.LogE(TAG + "third LogOut platform id:" + platformtype);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            LogUtil.LogE(TAG + platformtype + " has initted");
            doLogOutImpl(activity, platformtype);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype,
                    new ZLThirdSDKInitCallBack() {
                        @Override
                        public void onSuccess(String msg) {
                            LogUtil.LogE(TAG + "init success " + msg);
                            doLogOutImpl(activity, platformtype);
                        }

                        @Override
                        public void onFailed(String msg) {
                            LogUtil.LogE(TAG + "init fail " + msg);
                            LogUtil.LogI(TAG_HEAD + msg);
                        }
                    });
        }
    }

    // third platfrom share
    public static void shareGameWithType(Activity activity, Map<String, String> shareParams,
            String platformName, int shareType) {

        // The share type is passed through untouched; what each value means depends on the
        // platform branch in doShareWithType.
        int platformtype = getPlatformType(platformName);

        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            doShareWithType(activity, shareParams, platformtype, shareType);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype,
                    new ZLThirdSDKInitCallBack() {

                        @Override
                        public void onSuccess(String msg) {
                            LogUtil.LogI(TAG_HEAD + msg);
                            // Sharing resumes from the init callback with the params map and share
                            // type captured by the closure.
                            doShareWithType(activity, shareParams, platformtype, shareType);
                        }

                        @Override
                        public void onFailed(String msg) {
                            // An init failure ends the share with a log line only.
                            LogUtil.LogI(TAG_HEAD + msg);
                        }
                    });
        }
    }

    /**
     * There is no init check here, unlike login, logout and share, so the platform must already be
     * set up. Both paths return null, and any result arrives only through the callback.
     */
    public static String customAction(Activity activity, String platformName, String functionName, Map<String, String> params, ZLThirdSDKCustomActionCallback callback) {
        LogUtil.LogE(TAG + "customAction platformName: " + platformName + " functionName: " + functionName);
        int platformType = getPlatformType(platformName);
        if (platformType == 0) {
            LogUtil.LogE("type name error");
            return null;
        }
        // The function name, params and callback go to ZLThirdParty unchanged.
        ZLThirdParty.getInstance().customAction(activity, platformType, functionName, params, callback);
        return null;
    }

    /**
     * Outcomes are only logged; no result reaches whoever called thirdLogOut or
     * thirdLogOutWithPlatformName.
     */
    private static void doLogOutImpl(Activity activity, int platformtype) {
        ZLThirdParty.getInstance().logout(activity, platformtype,
                new ZLThirdSDKLogoutCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        LogUtil.LogE(TAG + "logout onSuccess platformtype:" + platformtype + " msg:" + msg);
                    }

                    @Override
                    public void onFailed(String msg) {
                        LogUtil.LogE(TAG + "logout failed platformtype:" + platformtype);
                    }
                });
    }

    /**
     * In standalone mode results go to FennoLorSDK.mZLThirdLoginCallBack, and nothing is reported if
     * it is null; otherwise success leads to a signature check and failure or cancel to an error
     * dialog.
     */
    private static void doLoginImpl(final Activity activity, final int platformType, final String platfrom_name, final boolean usecode) {

        isNotShowLoading(platfrom_name);
        LogUtil.LogD("third login start, platfrom_name = " + platfrom_name);
        ZLThirdParty.getInstance().login(activity, platformType, new ZLThirdSDKLoginCallback() {

            @Override
            public void onSuccess(String thirdUserId, String thirdToken, String extra,
                    String msg) {
                LogUtil.LogD("third login onSuccess, platfrom_name = " + platfrom_name);
                // Standalone mode is checked when the result arrives, not when login starts.
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onSuccess, platfrom_name = " + platfrom_name);
                    // With no standalone callback registered, the success result is dropped after
                    // logging.
                    if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("thirdUserId", thirdUserId);
                        params.put("thirdToken", thirdToken);
                        params.put("extra", extra);
                        params.put("msg", msg);
                        // Standalone callers receive the raw third-party values under the keys
                        // thirdUserId, thirdToken, extra and msg, with no signature check.
                        FennoLorSDK.mZLThirdLoginCallBack.onSuccess(params);
                        LogUtil.LogI(TAG + "Login success platform = " + platfrom_name
                                + " thirdUserId = " + thirdUserId + " extra = " + extra + " msg = " + msg);
                    }
                } else {
                    LogUtil.LogE("third login success, userId=" + thirdUserId);
                    // new Handler() binds to the Looper of the thread running this callback, so
                    // that thread must have one. postDelayed then runs the signature check 100 ms
                    // later, after this callback has returned.
                    Handler handler = new Handler();
                    Runnable run = new Runnable() {
                        public void run() {
                            // code-based platforms pass the code in place of the user id
                            if (usecode) {
                                FennoLorSDK.checkSignature(
                                        new ThirdSDKGetSignCallbackListener(activity, thirdToken, "", platfrom_name));
                            } else {
                                // Token-based platforms send both the third-party user id and the
                                // token to the signature check.
                                FennoLorSDK.checkSignature(
                                        new ThirdSDKGetSignCallbackListener(activity, thirdUserId, thirdToken, platfrom_name));
                            }
                        }
                    };
                    handler.postDelayed(run, 100);
                }
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.LogD("third login onFailed, platfrom_name = " + platfrom_name);
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onFailed, platfrom_name = " + platfrom_name);
                    if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                        // A failure passes the platform name first, then the SDK's message.
                        FennoLorSDK.mZLThirdLoginCallBack.onFail(platfrom_name, msg);
                        LogUtil.LogI(TAG + "Login failed platform = " + platfrom_name + " msg = " + msg);
                    }
                } else {
                    // Any open loading dialog is closed before the error dialog is shown.
                    FennoLorSDK.closeDailog();
                    FennoLorSDK.showDailogError(activity,
                            FennoLorSDK.getResourceString("error_msg_login_error"),
                            " errorMsg: " + msg, null);
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.LogD("third login onCancel, platfrom_name = " + platfrom_name);
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onCancel, platfrom_name = " + platfrom_name);
                    if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                        // A cancel reaches standalone callers as onFail with this fixed message,
                        // so they can tell it from a failure only by the text.
                        String msg = "user cancel login!";
                        FennoLorSDK.mZLThirdLoginCallBack.onFail(platfrom_name, msg);
                        LogUtil.LogI(TAG + "Login failed platform = " + platfrom_name + " msg = " + msg);
                    }
                } else {
                    FennoLorSDK.closeDailog();
                    // A cancel uses its own resource string and an empty detail line.
                    FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_cancel"), "", null);
                    LogUtil.LogI(TAG_HEAD + "user cancel");
                }
            }
        });
    }

    /**
     * Only Facebook, VK and Twitter can share; every other type id, QQ and WeChat included, is
     * logged and nothing is shared.
     */
    private static void doShareWithType(Activity activity,
            Map<String, String> shareParams, int platformtype, int shareType) {
        if (platformtype == ZLThirdSDKConstant.PLATFORM_TYPE_FB) {
            doShareAppToFacebook(activity, shareParams, shareType);

        } else if (platformtype == ZLThirdSDKConstant.PLATFORM_TYPE_VK) {
            doShareAppToVK(activity, shareParams, shareType);
        } else if (platformtype == ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER) {
            doShareAppToTwitter(activity, shareParams, shareType);
        } else {
            LogUtil.LogE("platform error!");
        }
    }

    /**
     * Twitter reads the imagePath and videoPath keys rather than the imageUrl that Facebook and VK
     * use, and checks none of them for null.
     */
    private static void doShareAppToTwitter(Activity activity, Map<String, String> shareParams, int shareType) {
        String imagePath = shareParams.get("imagePath");
        String videoPath = shareParams.get("videoPath");
        String description = shareParams.get("description");

        ZLThirdSDKTwitterShareInfo shareInfo;
        // Example: SHARE_CONTENT_TYPE_VIDEO uses only videoPath and ignores the description.
        if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE) {
            shareInfo = new ZLThirdSDKTwitterShareInfo.Builder()
                    .setContext(activity)
                    .setImagePath(imagePath)
                    .setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE)
                    .create();
        } else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO) {
            shareInfo = new ZLThirdSDKTwitterShareInfo.Builder()
                    .setContext(activity)
                    .setVideoPath(videoPath)
                    .setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO)
                    .create();
        } else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT) {
            shareInfo = new ZLThirdSDKTwitterShareInfo.Builder()
                    .setContext(activity)
                    .setText(description)
                    .setVideoPath(imagePath)
                    .setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT)
                    .create();
        } else {
            // Any share type not matched above becomes a text-only post with the description.
            shareInfo = new ZLThirdSDKTwitterShareInfo.Builder()
                    .setContext(activity)
                    .setText(description)
                    .setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT)
                    .create();
        }

        ZLThirdParty.getInstance().share(activity, shareInfo, new ZLThirdSDKShareCallback() {

            @Override
            public void onSuccess(String message) {
                LogUtil.LogI("twitter share success:" + message);

            }

            @Override
            public void onFailed(String message) {
                LogUtil.LogE("twitter share failed:" + message);

            }

            @Override
            public void onCancel() {
                LogUtil.LogI("twitter share canceled");

            }
        });
    }

    private static void doShareAppToFacebook(Activity activity,
                                             Map<String, String> shareParams, int shareType) {
        String imageurl = shareParams.get("imageUrl");
        String title = shareParams.get("title");
        String description = shareParams.get("description");
        String targetUrl = shareParams.get("targetUrl");

        // All of imageUrl, title, description and targetUrl must be present; if any is missing,
        // the share is dropped without a log line.
        if (imageurl == null || title == null || description == null || targetUrl == null)
            return;

        // shareType goes straight to setContentType, whereas Twitter and VK branch on it here.
        ZLThirdSDKFacebookShareInfo shareInfo = new ZLThirdSDKFacebookShareInfo.Builder()
                .setActivityContent(activity)
                .setTitle(title)
                .setContentType(shareType)
                .setDescription(description)
                .setImageuri(imageurl)
                .setTargeturl(targetUrl)
                .create();

        ZLThirdParty.getInstance().share(activity, shareInfo,
                new ZLThirdSDKShareCallback() {
                    @Override
                    public void onSuccess(String message) {
                        LogUtil.LogI("fb share img success:" + message);
                    }

                    @Override
                    public void onFailed(String message) {
                        LogUtil.LogE("fb share img failed:" + message);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.LogI("fb share img canceled");
                    }
                });
    }

    private static void doShareAppToVK(Activity activity,
                                       Map<String, String> shareParams, int shareType) {

        // imageUrl is final because the download thread below reads it. VK needs the same four
        // keys as Facebook and returns silently if one is missing.
        final String imageurl = shareParams.get("imageUrl");
        String title = shareParams.get("title");
        String description = shareParams.get("description");
        String targetUrl = shareParams.get("targetUrl");
        // VK share

        if (imageurl == null || title == null || description == null || targetUrl == null)
            return;

        // DEFAULT downloads the image and shares it as a Bitmap, IMAGE shares only the URL, and
        // any other type is logged and dropped.
        if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT) {
            // download the image first and share it as a bitmap
            FennoLorSDK.showDailogLoading(activity,
                    FennoLorSDK.getResourceMsg("info_msg_loading"));
            // The download runs off the calling thread. The loading dialog opened above is closed
            // in the finally block on every outcome, exceptions included.
            new Thread() {
                public void run() {
                    try {
                        URL url = new URL(imageurl);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("GET");
                        Bitmap bmp = null;
                        // A status other than 200 leaves bmp null, as does a body BitmapFactory
                        // cannot decode; both cases end in the "share type error" log.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = conn.getInputStream();
                            try {
                                bmp = BitmapFactory.decodeStream(in);
                            } finally {
                                // The stream is closed even if decoding throws.
                                in.close();
                            }
                        }
                        conn.disconnect();

                        if (bmp != null) {
                            ZLThirdSDKVKShareInfo shareInfo = new ZLThirdSDKVKShareInfo.Builder()
                                    .setTitle(title).setActivityContent(activity)
                                    .setDecription(description).setImagepath(imageurl)
                                    .setUrl(targetUrl).setBitmap(bmp).create();

                            // The share call is made from this background thread, not the UI
                            // thread.
                            ZLThirdParty.getInstance().share(activity, shareInfo,
                                    new ZLThirdSDKShareCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            LogUtil.LogI("vk share img success:" + message);
                                        }

                                        @Override
                                        public void onFailed(String message) {
                                            LogUtil.LogE("vk share img failed:" + message);
                                        }

                                        @Override
                                        public void onCancel() {
                                            LogUtil.LogI("vk share img canceled");
                                        }
                                    });
                        } else
                            LogUtil.LogE("vk share type error");
                    } catch (Exception e) {
                        // Network and decoding errors are only printed; the caller hears nothing.
                        e.printStackTrace();
                    } finally {
                        FennoLorSDK.closeDailog();
                    }
                }
            }.start();
        } else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE) {
            // Without a bitmap, the VK SDK gets only the image URL.
            ZLThirdSDKVKShareInfo shareInfo = new ZLThirdSDKVKShareInfo.Builder()
                    .setTitle(title).setActivityContent(activity).setDecription(description)
                    .setImagepath(imageurl).setUrl(targetUrl).create();
            ZLThirdParty.getInstance().share(activity, shareInfo,
                    new ZLThirdSDKShareCallback() {
                        @Override
                        public void onSuccess(String message) {
                            LogUtil.LogI("vk share img success:" + message);
                        }

                        @Override
                        public void onFailed(String message) {
                            LogUtil.LogE("vk share img failed:" + message);
                        }

                        @Override
                        public void onCancel() {
                            LogUtil.LogI("vk share img canceled");
                        }
                    });
        } else
            LogUtil.LogE("vk share type error");
    }

    /**
     * Matching is exact and case-sensitive; null, "zalmemex" or any unlisted name gives 0, which
     * callers treat as an error.
     */
    private static int getPlatformType(String platformName) {
        // For example, "vk" gives PLATFORM_TYPE_VK, while "VK" gives 0.
        if (PLATFORM_QQ.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_QQ;
        } else if (PLATFORM_WB.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_WB;
        } else if (PLATFORM_WX.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_WX;
        } else if (PLATFORM_FB.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_FB;
        } else if (PLATFORM_GP.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_GP;
        } else if (PLATFORM_VK.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_VK;
        } else if (PLATFORM_LINE.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_LINE;
        } else if (PLATFORM_INSTAGRAM.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM;
        } else if (PLATFORM_TWITTER.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER;
        } else if (PLATFORM_KAKAO.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO;
        } else {
            return 0;
        }
    }

    private static boolean isLoginWithCode(String platformName) {
        // Only "wechat" logs in by code; any other name, null included, returns false.
        if (PLATFORM_WX.equals(platformName)) {
            return true;
        }
        return false;
    }

    private static boolean isNotShowLoading(String platformName) {
        // Returns true for vk and facebook, and false for anything else, including null.
        if (PLATFORM_VK.equals(platformName)) {
            return true;
        }
        if (PLATFORM_FB.equals(platformName)) {
            return true;
        }
        return false;
    }

    // init third sdk with platform type name
    public static void initThirdSDK(Activity activity, String platformName) {
        // Unlike the other entry points, a 0 from an unknown name is not checked and goes to init
        // as it is; the outcome is only logged.
        int platformType = ThirdSDKUtils.getPlatformType(platformName);
        ZLThirdParty.getInstance().init(activity, platformType,
                new ZLThirdSDKInitCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        LogUtil.LogI(TAG_HEAD + msg);
                    }

                    @Override
                    public void onFailed(String msg) {
                        LogUtil.LogI(TAG_HEAD + msg);
                    }
                });
    }

    // switch userType to ThirdSDK platformType
    public static int getPlatformTypeWithUserType(int usertype) {

        // Example: 7 gives PLATFORM_TYPE_GP. Any value other than 6, 7 or 8 stays 0, which
        // thirdLogOut rejects.
        int platformType = 0;
        if (6 == usertype) {
            platformType = ZLThirdSDKConstant.PLATFORM_TYPE_FB;
        } else if (7 == usertype) {
            platformType = ZLThirdSDKConstant.PLATFORM_TYPE_GP;
        } else if (8 == usertype) {
            platformType = ZLThirdSDKConstant.PLATFORM_TYPE_VK;
        }
        return platformType;
    }

}
