/*
 * Wraps the IronSource mediation SDK in one shared manager. init reads the app key from manifest
 * metadata and starts the SDK on a worker thread, and setAdsListener registers one SDK listener
 * per ad format plus a smart banner attached to the activity. Every SDK callback becomes a Map of
 * strings with a numeric "state" code, passed with the format name to the single
 * ZLIronSourceAdsListener. showAds, advancedSettings and customAction take string names and string
 * maps, dispatch through switch statements, and answer through callbacks or a JSON string.
 * setAdsListener must run before showAds, because showAds uses the listener and banner it sets up.
 */
package com.zalmemex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.ads.listeners.ZLIronSourceImpressionDataListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * IronSource 广告管理类
 * load ads
 * show
 * listener
 */
public class ZLIronSourceAdsManager {

    /**
     * Log tag taken from the simple class name and shared by every log call in this class.
     */
    private final static String TAG = ZLIronSourceAdsManager.class.getSimpleName();
    // 激励视频
    public final static String REWARDED_VIDEO = "RewardedVideo";
    // 插屏
    public final static String INTERSTITIAL = "Interstitial";
    // 横幅
    public final static String BANNER = "Banner";
    // 广告墙
    public final static String OFFER_WALL = "OfferWall";
    /**
     * Lazily created singleton. It is volatile so that the unsynchronized read in getInstance
     * never sees a reference to an object that is not fully built.
     */
    private volatile static ZLIronSourceAdsManager single;
    /**
     * The one receiver of every ad event, set by setAdsListener and read by all SDK callbacks and
     * by showAds. A later setAdsListener call replaces it for all four formats rather than adding
     * a second receiver.
     */
    private ZLIronSourceAdsListener mListener;
    /**
     * Set to true by showAds when an interstitial is requested. While it stays true,
     * onInterstitialAdReady shows the next loaded ad. Only the private loadInterstitial, which
     * runs when an ad closes, sets it back to false. It is volatile so that a write made on the
     * caller's thread is seen by the SDK callbacks.
     */
    private volatile boolean mNeedShowInterstitial = false;
    /**
     * Smart-size banner created on the UI thread inside setAdsListener. showAds(BANNER) loads into
     * it and destroyAndDetachBanner destroys it; it stays null until the first setAdsListener task
     * has run.
     */
    private IronSourceBannerLayout mBanner;

    /**
     * Runs once, from the first getInstance call. The SDK integration check runs only when the
     * manifest metadata ZL_IRON_SOURCE_DEBUG_MODE is exactly the string "true"; "TRUE", any other
     * text or a missing key skip it.
     */
    private ZLIronSourceAdsManager(Activity activity) {
        // 是否开启调试模式
        String debugModeString = getMetaDataStringApplication(activity, "ZL_IRON_SOURCE_DEBUG_MODE", null);
        // 接入调试
        if (debugModeString != null && debugModeString.equals("true")) {
            // 在集成阶段第一次接入前或修改集成后调用，否则在正式环境中请不要使用，以提高初始化速度
            IntegrationHelper.validateIntegration(activity);
        }
    }

    /***
     * 获取单例对象，如果 IronSource 还没初始化，调用之前一定要先调用 init() 函数
     * @param activity
     * @return
     */
    public static ZLIronSourceAdsManager getInstance(Activity activity) {
        // Double-checked locking. The outer check avoids taking the lock once the instance exists,
        // and the inner check stops two threads that both saw null from each building an instance.
        // Only the first call uses the activity argument; later calls return the existing object
        // and ignore it.
        if (single == null) {
            synchronized (ZLIronSourceAdsManager.class) {
                if (single == null) {
                    single = new ZLIronSourceAdsManager(activity);
                }
            }
        }
        return single;
    }

    /***
     * 初始化 IronSource SDK
     * @param activity 第一步，从 IronSource 后台获取到 ZL_IRON_SOURCE_APP_KEY 信息
     */
    public void init(final Activity activity) {
        // The key must be a string meta-data entry on the application element. When it is missing,
        // the method logs and returns before any SDK call, so the SDK is not started and network
        // tracking is not switched on.
        String appKey = getMetaDataStringApplication(activity, "ZL_IRON_SOURCE_APP_KEY", null);
        if (appKey == null) {
            Log.e(TAG, "IronSource 广告 SDK 初始化失败，无法获取到在 manifest 中设置的 appKey 值");
            return;
        }
        // This is logged before IronSource.init has run; the SDK is actually started by the worker
        // thread below.
        Log.i(TAG, "IronSource 广告 SDK 初始化成功，appKey 值是：" + appKey);
        // IronSource.init and the first interstitial load run on a new thread so the caller is not
        // blocked. Placing the load after init in the same thread means it is issued only once
        // init has returned. The network-tracking call after start() runs on the calling thread
        // straight away, so it may happen before init finishes.
        new Thread() {
            @Override
            public void run() {
                // 初始化 IronSource
                IronSource.init(activity, appKey);
                // 加载插屏广告
                // The show flag is left as it is, so a show asked for meanwhile still happens.
                IronSource.loadInterstitial();
            }
        }.start();
        // 必选 - 自动跟踪设备网络连接情况，以便下载配置信息
        IronSource.shouldTrackNetworkState(activity, true);
    }

    /***
     * 获取 AndroidManifest.xml 中的配置信息的值（类型为 String），可以是数字但是也会默认转为 String 类型来处理
     * @param context 上下文
     * @param key 要获取的 key 信息
     * @param defaultValue 默认值
     * @return
     */
    private String getMetaDataStringApplication(Context context, String key, String defaultValue) {
        // Starts from the default, which is returned when the package lookup throws, the
        // application has no metadata bundle, or the bundle has no entry for the key. When the key
        // is present, the result of Bundle.getString is returned instead. That gives null for a
        // value stored as another type, such as a number, rather than the default.
        String value = defaultValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null && bundle.containsKey(key)) {
                value = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a lookup failure the stack trace is printed and the default value set above is
            // returned.
            e.printStackTrace();
        }
        return value;
    }

    /***
     * 高级设置，一些需要优先完成的工作，比如设置回调、同意广告个性化投放权限、广告变现统计等
     * @param functionName
     * @param advanceParams
     * @param listener
     */
    public void advancedSettings(final String functionName, Map<String, String> advanceParams, final ZLIronSourceAdvanceSettingsListener listener) {
        Log.i(TAG, "advancedSettings functionName: " + functionName);
        String value;
        // Dispatches on the exact function name. A name that matches no case does nothing beyond
        // the log line. advanceParams is read only by the cases that need it, so
        // clearRewardedVideoServerParameters works even with a null map.
        switch (functionName) {
            // The whole map is handed to the SDK unchanged as the rewarded-video server
            // parameters.
            case "setRewardedVideoServerParameters":
                // 设置服务器激励参数
                IronSource.setRewardedVideoServerParameters(advanceParams);
                break;
            case "clearRewardedVideoServerParameters":
                // 清除服务器激励参数
                IronSource.clearRewardedVideoServerParameters();
                break;
            // Goes through the supersonicads adapter's shared config object rather than the
            // IronSource class, and passes the map unchanged.
            case "setOfferWallCustomParams":
                // 设置广告墙用户自定义参数
                // setting custom parameters when showing the Offerwall
                SupersonicConfig.getConfigObj().setOfferwallCustomParams(advanceParams);
                break;
            case "setConsent":
                // 设置是否获取用户同意投放个性化广告
                String consent = advanceParams.get("consent");
                // Only the exact string "false" withholds consent. A missing key, an empty string
                // or any other text becomes "true". Example: {"consent":"0"} or
                // {"consent":"False"} both end in setConsent(true).
                if (TextUtils.isEmpty(consent) || !consent.equals("false")) {
                    consent = "true";
                }
                IronSource.setConsent(Boolean.parseBoolean(consent));
                break;
            case "setUserId":
                // The value is not checked, so a missing "userId" key passes null to setUserId.
                // customAction's setDynamicUserId, by contrast, rejects empty ids before calling
                // the SDK.
                value = advanceParams.get("userId");
               // 设置用于服务器到服务器集成的参数 Set server to server integration parameters
               IronSource.setUserId(value);
               break;
            case "setSegment":
                // 创建 IronSource Segment 对象
                String segmentName = advanceParams.get("segmentName");
                // Each numeric field falls back to 1, or 1.0 for iapTotal, when its key is missing
                // or unparseable. parseInt, parseLong and parseDouble throw on null or bad text,
                // and each catch takes any Exception. Example: age "abc" gives 1, a missing level
                // gives 1, and iapTotal "2.5" stays 2.5.
                int age;
                try {
                    age = Integer.parseInt(advanceParams.get("age"));
                } catch (Exception e) {
                    age = 1;
                }
                // Gender is reduced to two values: only the exact "female" is kept, and everything
                // else, including a missing key, becomes "male".
                String gender = advanceParams.get("gender");
                if (TextUtils.isEmpty(gender) || !gender.equals("female")) {
                    gender = "male";
                }
                // Same rule as consent: only the exact "false" gives a non-paying segment, and a
                // missing key or any other text means paying.
                String paying = advanceParams.get("paying");
                if (TextUtils.isEmpty(paying) || !paying.equals("false")) {
                    paying = "true";
                }
                double iapTotal;
                try {
                    iapTotal = Double.parseDouble(advanceParams.get("iapTotal"));
                } catch (Exception e) {
                    iapTotal = 1.0;
                }
                long userCreationDate;
                try {
                    userCreationDate = Long.parseLong(advanceParams.get("userCreationDate"));
                } catch (Exception e) {
                    userCreationDate = 1;
                }
                int level;
                try {
                    level = Integer.parseInt(advanceParams.get("level"));
                } catch (Exception e) {
                    level = 1;
                }
                // The custom pair is passed exactly as read, so missing keys hand null to
                // setCustom.
                String customKey = advanceParams.get("customKey");
                String customValue = advanceParams.get("customValue");
                // A fresh segment is built and fully filled on each call, so no field from an
                // earlier setSegment call carries over on this side.
                IronSourceSegment ironSourceSegment = new IronSourceSegment();
                ironSourceSegment.setSegmentName(segmentName);
                ironSourceSegment.setAge(age);
                ironSourceSegment.setGender(gender);
                ironSourceSegment.setLevel(level);
                ironSourceSegment.setUserCreationDate(userCreationDate);
                ironSourceSegment.setIAPTotal(iapTotal);
                ironSourceSegment.setIsPaying(Boolean.parseBoolean(paying));
                ironSourceSegment.setCustom(customKey, customValue);
                // 设置 IronSourceSegment 监听回调，请在 setSegment() 调用前设置
                IronSource.setSegmentListener(new SegmentListener() {
                    @Override
                    public void onSegmentReceived(String segmentName) {
                        // Sends the segment name the SDK reports back to this call's listener with
                        // code 1001, the only code advancedSettings ever sends. With a null
                        // listener, the event is only logged.
                        if (listener != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("segmentName", segmentName);
                            listener.onAdvanceSettingsListener(1001, params);
                        }else {
                            Log.e(TAG, "onSegmentReceived 没有回调接口");
                        }
                    }
                });
                // Called after the segment listener is registered, so the onSegmentReceived answer
                // for this segment has a receiver. Each setSegment call registers a new listener,
                // and its callback uses the listener argument of that call.
                IronSource.setSegment(ironSourceSegment);
                break;
            // Forwards a single key/value pair; a missing "metaKey" or "metaValue" key passes null
            // to the SDK.
            case "setMetaData":
                // IronSource 广告平台中可以额外设置一些 key/value，然后通过此接口实时的传递给 IronSource 平台
                IronSource.setMetaData(advanceParams.get("metaKey"), advanceParams.get("metaValue"));
                break;
        }
    }

    /***
     * 广告接口监听
     * @param activity 上下文
     * @param listener 监听对象
     */
    public void setAdsListener(Activity activity, ZLIronSourceAdsListener listener) {
        // Stored first because every callback registered below reads mListener. Calling again
        // replaces the receiver and re-registers all SDK listeners. The banner task destroys any
        // earlier banner and attaches a new one.
        mListener = listener;
        // set RewardedVideoListener
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * 激励视频广告即将被展现时（即已经请求到广告数据）被调用
             */
            @Override
            public void onRewardedVideoAdOpened() {
                // Rewarded video states sent to mListener are 0 opened, 1 closed, 2 availability
                // changed (with "available"), 3 started, 4 ended, 5 rewarded, 6 clicked and -1
                // show failed. Each callback builds a fresh map, so the receiver may keep it.
                Log.i(TAG, "IronSource 激励视频广告即将被展现");
                Map<String, String> params = new HashMap<>();
                params.put("state", "0");
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }

            /**
             * 用户点击了关闭或返回按钮，关闭了 IronSource 激励视频广告。
             * 无论激励任务是否完成，关闭激励视频广告都会回调此方法
             */
            @Override
            public void onRewardedVideoAdClosed() {
                Log.i(TAG, "用户点击了关闭或返回按钮，关闭了 IronSource 激励视频广告");
                Map<String, String> params = new HashMap<>();
                params.put("state", "1");
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }

            /**
             * 用于确定 IronSource 激励视频广告展现时的可用性，在调用 showRewardedVideo() 之前需要通过此方法来判断激励视频广告的可用性
             * @param available true：当前有激励视频广告可以曝光，false：当前没有激励视频广告可以曝光
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.i(TAG, "IronSource 激励视频广告可用性发生改变 " + available);
                Map<String, String> params = new HashMap<>();
                params.put("state", "2");
                params.put("available", String.valueOf(available));
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }

            /**
             * 广告开始播放
             */
            @Override
            public void onRewardedVideoAdStarted() {
                Log.i(TAG, "IronSource 激励视频广告开始播放");
                Map<String, String> params = new HashMap<>();
                params.put("state", "3");
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }

            /**
             * 广告结束播放，不代表完成激励
             */
            @Override
            public void onRewardedVideoAdEnded() {
                Log.i(TAG, "IronSource 激励视频广告结束播放");
                Map<String, String> params = new HashMap<>();
                params.put("state", "4");
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }

            /**
             * 激励视频广告完成，是否激励取决于此回调
             *
             * @param placement Placement 实例，Placement 实例包含 placementId(请求广告位 id)、placementName(请求广告位名称)
             *                  rewardName(广告激励名称)、rewardAmount(激励金额) 信息
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Placement values are turned into strings so the map stays String to String. For
                // example, a reward amount of 10 arrives as "10" and the numeric placement id as
                // its decimal text.
                Log.i(TAG, "完成 IronSource 激励视频广告任务，激励视频广告为：" + placement.toString());
                Map<String, String> params = new HashMap<>();
                params.put("state", "5");
                params.put("placementId", String.valueOf(placement.getPlacementId()));
                params.put("placementName", placement.getPlacementName());
                params.put("rewardName", placement.getRewardName());
                params.put("rewardAmount", String.valueOf(placement.getRewardAmount()));
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }

            /**
             * 广告曝光展示失败时，会回调此方法
             *
             * @param error IronSourceError 错误信息
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                // Copies the SDK error code and message into the map; -1 is the only negative
                // rewarded-video state.
                Log.e(TAG, "IronSource 激励视频广告展示出错 errorCode: " + error.getErrorCode() + " errorMessage: " + error.getErrorMessage());
                Map<String, String> params = new HashMap<>();
                params.put("state", "-1");
                params.put("errorCode", String.valueOf(error.getErrorCode()));
                params.put("errorMessage", error.getErrorMessage());
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }

            /**
             * 广告被点击时，会回调此方法
             *
             * @param placement Placement 实例，Placement 实例包含 placementId(请求广告位 id)、placementName(请求广告位名称)
             *                  rewardName(广告激励名称)、rewardAmount(激励金额) 信息
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                // Carries the same placement fields as state 5. The receiver must therefore check
                // "state" to tell a click from a reward.
                Log.i(TAG, "IronSource 激励视频广告被点击了，激励视频广告为：" + placement.toString());
                Map<String, String> params = new HashMap<>();
                params.put("state", "6");
                params.put("placementId", String.valueOf(placement.getPlacementId()));
                params.put("placementName", placement.getPlacementName());
                params.put("rewardName", placement.getRewardName());
                params.put("rewardAmount", String.valueOf(placement.getRewardAmount()));
                mListener.onAdsListener(REWARDED_VIDEO, params);
            }
        });
        // 激励视频广告客户端回调
        // set client side callbacks for rewarded video
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        // set InterstitialListener
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * 广告数据加载成功后执行的回调
             */
            @Override
            public void onInterstitialAdReady() {
                // 此回调后才说明该插屏发出的请求是真实有效的
                Log.i(TAG, "IronSource 插页广告加载完成");
                // Interstitial states are 0 ready, -1 load failed, 1 opened, 2 closed, 3 show
                // succeeded, -2 show failed and 4 clicked. The two negative codes separate a load
                // failure (-1) from a show failure (-2). The ready event is reported before any
                // automatic show.
                Map<String, String> params = new HashMap<>();
                params.put("state", "0");
                mListener.onAdsListener(INTERSTITIAL, params);
                // 是否需要展示广告
                if (mNeedShowInterstitial) {
                    // Completes a showAds request that arrived while no ad was cached. This uses
                    // the no-argument overload, so the placementName given to showAds is not
                    // passed on this path.
                    IronSource.showInterstitial();
                }
            }

            /**
             * 广告加载失败执行的回调
             *
             * @param ironSourceError
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                // The error fields are copied as strings; the flag is left untouched, so a pending
                // show still waits for a later ready event.
                Log.e(TAG, "IronSource 插页广告加载失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());
                Map<String, String> params = new HashMap<>();
                params.put("state", "-1");
                params.put("errorCode", String.valueOf(ironSourceError.getErrorCode()));
                params.put("errorMessage", ironSourceError.getErrorMessage());
                mListener.onAdsListener(INTERSTITIAL, params);
            }

            /**
             * 广告即将在屏幕上展现时执行回调
             */
            @Override
            public void onInterstitialAdOpened() {
                Log.i(TAG, "IronSource 插页广告即将展现");
                Map<String, String> params = new HashMap<>();
                params.put("state", "1");
                mListener.onAdsListener(INTERSTITIAL, params);
            }

            /**
             * 广告被关闭时执行的回调
             */
            @Override
            public void onInterstitialAdClosed() {
                Log.i(TAG, "IronSource 插页广告被关闭");
                // 关闭把插页广告下次的显示准备好
                loadInterstitial();
                // loadInterstitial runs before the closed event is reported. The flag is therefore
                // already false when the receiver gets state 2, and a showAds call made in
                // response sets it back to true for the reload just started.
                Map<String, String> params = new HashMap<>();
                params.put("state", "2");
                mListener.onAdsListener(INTERSTITIAL, params);
            }

            /**
             * 广告第一次展示成功时执行的回调
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.i(TAG, "IronSource 插页广告成功展示");
                Map<String, String> params = new HashMap<>();
                params.put("state", "3");
                mListener.onAdsListener(INTERSTITIAL, params);
            }

            /**
             * 广告调用展示时执行出错时的回调
             *
             * @param ironSourceError 错误内容
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.e(TAG, "IronSource 插页广告展示失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());
                Map<String, String> params = new HashMap<>();
                params.put("state", "-2");
                params.put("errorCode", String.valueOf(ironSourceError.getErrorCode()));
                params.put("errorMessage", ironSourceError.getErrorMessage());
                mListener.onAdsListener(INTERSTITIAL, params);
            }

            /**
             * 广告点击后的回调
             */
            @Override
            public void onInterstitialAdClicked() {
                Log.i(TAG, "IronSource 插页广告被点击了");
                Map<String, String> params = new HashMap<>();
                params.put("state", "4");
                mListener.onAdsListener(INTERSTITIAL, params);
            }
        });
        // set BannerListener
        activity.runOnUiThread(new Runnable() {
            // Creating and attaching a view must happen on the UI thread, so this block runs some
            // time after setAdsListener returns. Until it runs, mBanner still holds the previous
            // banner, or null on the first call.
            @Override
            public void run() {
                // A banner from an earlier call is destroyed and detached before its replacement.
                if (mBanner != null) {
                    IronSource.destroyBanner(mBanner);
                }
                mBanner = IronSource.createBanner(activity, ISBannerSize.SMART);
                // Full width and its own height; addContentView adds the banner as an extra view
                // on top of the content set by setContentView, without removing it.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                activity.addContentView(mBanner, layoutParams);
                if (mBanner != null) {
                    // Banner states are 0 loaded, -1 load failed, 1 clicked, 2 full-screen view
                    // presented, 3 full-screen view dismissed and 4 user leaving the app. The
                    // listener is attached to this banner instance, so a banner created by a later
                    // call gets its own.
                    mBanner.setBannerListener(new BannerListener() {
                        /**
                         * 广告位数据已加载
                         */
                        @Override
                        public void onBannerAdLoaded() {
                            Log.i(TAG, "IronSource 横幅广告加载成功");
                            Map<String, String> params = new HashMap<>();
                            params.put("state", "0");
                            mListener.onAdsListener(BANNER, params);
                        }

                        /**
                         * 广告位加载失败
                         *
                         * @param ironSourceError 错误内容
                         */
                        @Override
                        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                            Log.e(TAG, "IronSource 横幅广告加载失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());
                            Map<String, String> params = new HashMap<>();
                            params.put("state", "-1");
                            params.put("errorCode", String.valueOf(ironSourceError.getErrorCode()));
                            params.put("errorMessage", ironSourceError.getErrorMessage());
                            mListener.onAdsListener(BANNER, params);
                        }

                        /**
                         * 广告位被点击
                         */
                        @Override
                        public void onBannerAdClicked() {
                            Log.i(TAG, "IronSource 横幅广告被点击了");
                            Map<String, String> params = new HashMap<>();
                            params.put("state", "1");
                            mListener.onAdsListener(BANNER, params);
                        }

                        /**
                         * 展示用于横幅广告的全屏广告视图
                         */
                        @Override
                        public void onBannerAdScreenPresented() {
                            Log.i(TAG, "IronSource 横幅广告屏幕上显示");
                            Map<String, String> params = new HashMap<>();
                            params.put("state", "2");
                            mListener.onAdsListener(BANNER, params);
                        }

                        /**
                         * 当横幅广告关闭时调用
                         */
                        @Override
                        public void onBannerAdScreenDismissed() {
                            Log.i(TAG, "IronSource 横幅广告被关闭");
                            Map<String, String> params = new HashMap<>();
                            params.put("state", "3");
                            mListener.onAdsListener(BANNER, params);
                        }

                        /**
                         * 广告用户将要离开当前应用程序时被调用
                         */
                        @Override
                        public void onBannerAdLeftApplication() {
                            Log.e(TAG, "IronSource 横幅广告离开当前显示屏幕");
                            Map<String, String> params = new HashMap<>();
                            params.put("state", "4");
                            mListener.onAdsListener(BANNER, params);
                        }
                    });
                }
            }
        });
        // set OfferwallListener
        IronSource.setOfferwallListener(new OfferwallListener() {
            /**
             * 广告墙展现可用性回调
             *
             * @param hasOfferwall true：可用，false：不可用
             */
            @Override
            public void onOfferwallAvailable(boolean hasOfferwall) {
                // Offerwall states are 0 availability (with "available"), 1 opened, -1 show
                // failed, 2 credited, -2 credits request failed and 3 closed. showAds also sends
                // state 0 with "false" when the wall cannot be shown.
                Log.i(TAG, "IronSource 广告墙是否可用 " + hasOfferwall);
                Map<String, String> params = new HashMap<>();
                params.put("state", "0");
                params.put("available", String.valueOf(hasOfferwall));
                mListener.onAdsListener(OFFER_WALL, params);
            }

            /**
             * 广告墙开始展现时的回调
             */
            @Override
            public void onOfferwallOpened() {
                // IronSource 广告墙即将展现
                Log.i(TAG, "IronSource 广告墙即将展现");
                // 向 IronSource 服务器请求应用用户的学分余额
                IronSource.getOfferwallCredits();
                // The credits request made just above is sent on every opening, before state 1 is
                // reported to the receiver.
                Map<String, String> params = new HashMap<>();
                params.put("state", "1");
                mListener.onAdsListener(OFFER_WALL, params);
            }

            /**
             * 广告墙展示错误回调
             *
             * @param ironSourceError 出现的错误
             */
            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                Log.e(TAG, "IronSource 广告墙展现失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());
                Map<String, String> params = new HashMap<>();
                params.put("state", "-1");
                params.put("errorCode", String.valueOf(ironSourceError.getErrorCode()));
                params.put("errorMessage", ironSourceError.getErrorMessage());
                mListener.onAdsListener(OFFER_WALL, params);
            }

            /**
             * 用户看完广告后的回调
             *
             * @param credits      要授予的点数
             * @param totalCredits 所有用户获得的点数
             * @param totalCreditsFlag    true：这些是新添加到用户余额中的积分并且 totalCredits 是用户的总积分;
             *                     如果此参数为 false，则 totalCredits 先前获得的信用
             * @return true：已收到并转交监听，SDK 不再重发这些点数
             */
            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                Log.e(TAG, "IronSource 广告墙学分相关数据 credits: " + credits + " totalCredits: " + totalCredits + " totalCreditsFlag: " + totalCreditsFlag);
                Map<String, String> params = new HashMap<>();
                params.put("state", "2");
                // Integers become decimal strings and the flag becomes "true" or "false". Example:
                // credits 50, totalCredits 300 and flag true arrive as "50", "300" and "true".
                params.put("credits", String.valueOf(credits));
                params.put("totalCredits", String.valueOf(totalCredits));
                params.put("totalCreditsFlag", String.valueOf(totalCreditsFlag));
                mListener.onAdsListener(OFFER_WALL, params);
                // The boolean returned goes back to the SDK: true says the credits were received
                // (handed to the listener above), so the SDK does not send them again.
                return true;
            }

            /**
             * 广告墙学分数据获取失败的回调
             *
             * @param ironSourceError 出现的错误
             */
            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                // State -2 separates a failed credits request from a failed show (-1), which uses
                // the same error fields.
                Log.e(TAG, "IronSource 广告墙学分相关数据获取失败 errorCode: " + ironSourceError.getErrorCode() + " errorMessage: " + ironSourceError.getErrorMessage());
                Map<String, String> params = new HashMap<>();
                params.put("state", "-2");
                params.put("errorCode", String.valueOf(ironSourceError.getErrorCode()));
                params.put("errorMessage", ironSourceError.getErrorMessage());
                mListener.onAdsListener(OFFER_WALL, params);
            }

            /**
             * 广告墙被关闭时回调
             */
            @Override
            public void onOfferwallClosed() {
                Log.e(TAG, "IronSource 广告墙被关闭");
                Map<String, String> params = new HashMap<>();
                params.put("state", "3");
                mListener.onAdsListener(OFFER_WALL, params);
            }
        });
    }

    /**
     * 印象数据回调
     * @param listener 监听
     */
    public void addImpressionDataListener(ZLIronSourceImpressionDataListener listener) {
        // Each call registers a new SDK impression listener. The manager keeps no reference to it,
        // so nothing in this class removes it later.
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                if (listener != null) {
                    // The impression's full data is converted to its string form and sent as the
                    // single "adsData" entry. Nothing is built or sent when the listener passed in
                    // is null.
                    String data = impressionData.getAllData().toString();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("adsData", data);
                    listener.onImpressionDataListener(params);
                }
            }
        });
    }

    // 加载插屏
    private void loadInterstitial() {
        // Resets the auto-show flag before the reload after an ad closed, so that preload only
        // caches an ad and never shows it by itself. init() and showAds() call
        // IronSource.loadInterstitial() directly so that a flag showAds() has set stays true.
        mNeedShowInterstitial = false;
        IronSource.loadInterstitial();
    }

    /***
     * 展示广告
     * @param adsType
     * @param placementName
     */
    public void showAds(String adsType, String placementName) {
        // Compared by String.equals against the four constants; any other adsType matches no case
        // and the call does nothing.
        switch (adsType) {
            case REWARDED_VIDEO:
                // 激励视频加载并展示 - 如果没有 placementName 则会默认使用“默认配置”
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo(placementName);
                } else {
                    Log.e(TAG, "IronSource 激励视频广告目前不可用，可能还在加载中……");
                    Map<String, String> params = new HashMap<>();
                    // When no rewarded video is ready, the receiver gets the same state 2 with
                    // available "false" that the availability callback sends. Nothing is loaded
                    // here.
                    params.put("state", "2");
                    params.put("available", "false");
                    mListener.onAdsListener(REWARDED_VIDEO, params);
                }
                break;
            case INTERSTITIAL:
                // 插屏加载并展示 - 如果没有 placementName 则会默认使用“默认配置”
                mNeedShowInterstitial = true;
                // The flag is set before the readiness check, so the ad is shown on either branch:
                // at once if one is cached, otherwise by onInterstitialAdReady once the load below
                // finishes.
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial(placementName);
                } else {
                    Log.e(TAG, "IronSource 插屏广告目前不可用，可能还在加载中……");
                    IronSource.loadInterstitial();
                }
                break;
            // Loads into the banner created by setAdsListener, so that method's UI-thread task
            // must have finished before this call. Results arrive through the banner listener as
            // state 0 or -1.
            case BANNER:
                // 横幅加载
                IronSource.loadBanner(mBanner, placementName);
                break;
            case OFFER_WALL:
                // 广告墙加载并显示 - 如果没有 placementName 则会默认使用“默认配置”
                if (IronSource.isOfferwallAvailable()) {
                    IronSource.showOfferwall(placementName);
                } else {
                    Log.e(TAG, "IronSource 广告墙广告目前不可用，可能还在加载中……");
                    Map<String, String> params = new HashMap<>();
                    // Sends state 0 with "false", the same map as onOfferwallAvailable(false), so
                    // the receiver handles both cases in one place.
                    params.put("state", "0");
                    params.put("available", "false");
                    mListener.onAdsListener(OFFER_WALL, params);
                }
                break;
        }
    }

    /***
     * 自定义动作
     * @param functionName 函数名
     * @param advanceParams map 格式数据
     * @return 未知的函数名返回 null
     */
    public String customAction(final String functionName, Map<String, String> advanceParams) {
        // The result is returned as JSON text. A branch that fails its input check stores only
        // "errorMsg". Value types differ between branches: isAdsAvailable stores "true"/"false"
        // strings, while the capped and dynamic-user cases store booleans and placement info
        // stores the SDK's own types.
        JSONObject result = new JSONObject();
        try {
            String type, id, name;
            switch (functionName) {
                case "isAdsAvailable":
                    type = advanceParams.get("adsType");
                    // An adsType outside the four names adds nothing, so the result is the empty
                    // object "{}".
                    switch (type) {
                        case "RewardedVideo":
                            // 激励视频是否可用 Rewarded video is available
                            result.put("isAvailable", String.valueOf(IronSource.isRewardedVideoAvailable()));
                            break;
                        case "Interstitial":
                            // 插屏是否可用 Interstitial is available
                            result.put("isAvailable", String.valueOf(IronSource.isInterstitialReady()));
                            break;
                        case "OfferWall":
                            // 广告墙是否可用 OfferWall is available
                            result.put("isAvailable", String.valueOf(IronSource.isOfferwallAvailable()));
                            break;
                        // The banner case always answers "true" without asking the SDK.
                        case "Banner":
                            // 横幅广告加载成功是否可用 Banner is available
                            result.put("isAvailable", "true");
                            break;
                    }
                    break;
                case "getRewardedVideoPlacementInfo":
                    name = advanceParams.get("placementName");
                    if (TextUtils.isEmpty(name)) {
                        Log.e(TAG, "getRewardedVideoPlacementInfo: placementName 为空或空字符串");
                        result.put("errorMsg", "placementName is empty");
                        break;
                    }
                    // 获取激励视频广告位信息 Get the RewardedVideo ad slot information
                    Placement placement = IronSource.getRewardedVideoPlacementInfo(name);
                    // When the SDK returns no placement for the name, the caller gets only
                    // "errorMsg". Example of a found placement: {"placementId":…,
                    // "placementName":"Home", "rewardName":…, "rewardAmount":…}.
                    if (placement != null) {
                        result.put("placementId", placement.getPlacementId());
                        result.put("placementName", placement.getPlacementName());
                        result.put("rewardName", placement.getRewardName());
                        result.put("rewardAmount", placement.getRewardAmount());
                    }else {
                        Log.e(TAG, "getRewardedVideoPlacementInfo: IronSource 平台不存在 placementName 广告");
                        result.put("errorMsg", "The placementName advertisement does not exist on the IronSource platform");
                    }
                    break;
                // The capped result is stored under the key "isAvailable". Here true means the
                // placement has reached its cap, the opposite sense of isAdsAvailable.
                case "isRewardedVideoPlacementCapped":
                    name = advanceParams.get("placementName");
                    if (TextUtils.isEmpty(name)) {
                        Log.e(TAG, "isRewardedVideoPlacementCapped: placementName 为空或空字符串");
                        result.put("errorMsg", "placementName is empty");
                        break;
                    }
                    // 判断应用程序用户是否已对该广告位达到播放上限
                    result.put("isAvailable", IronSource.isRewardedVideoPlacementCapped(name));
                    break;
                // Same key reuse as the rewarded case: "isAvailable" holds true when the banner
                // placement is capped.
                case "isBannerPlacementCapped":
                    name = advanceParams.get("placementName");
                    if (TextUtils.isEmpty(name)) {
                        Log.e(TAG, "isBannerPlacementCapped: placementName 为空或空字符串");
                        result.put("errorMsg", "placementName is empty");
                        break;
                    }
                    // 判断应用程序用户是否已对该广告位达到播放上限
                    result.put("isAvailable", IronSource.isBannerPlacementCapped(name));
                    break;
                // An empty or missing userId gives "errorMsg" and the SDK is not called. Otherwise
                // the SDK's boolean answer is returned, e.g. {"isSuccess":true}.
                case "setDynamicUserId":
                    id = advanceParams.get("userId");
                    if (TextUtils.isEmpty(id)) {
                        Log.e(TAG, "setDynamicUserId: userId 为空或空字符串");
                        result.put("errorMsg", "userId is empty");
                        break;
                    }
                    // 为服务器到服务器回调设置动态用户 ID Set the dynamic user ID for server to server callbacks
                    result.put("isSuccess", IronSource.setDynamicUserId(id));
                    break;
                default:
                    // Unknown function names return null. A known function that fails its input
                    // check returns JSON with "errorMsg" instead, so the two cases can be told
                    // apart.
                    return null;
            }
        } catch (JSONException e) {
            // A JSONException from any put discards the partly filled result and returns null, the
            // same value an unknown function name gives.
            e.printStackTrace();
            Log.e(TAG, "customAction 的 "+ functionName +" 函数中存在 JSON 异常");
            return null;
        }
        return result.toString();
    }

    /**
     * 需要在主页的 onResume() 生命周期中调用，以确保它工作 Should be called in the Main Activity's 'onResume' lifecycle method to ensure proper operation
     * @param activity 上下文
     */
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * 需要在主页的 onPause() 生命周期中调用，以确保它工作 Should be called in the Main Activity's 'onPause' lifecycle method to ensure proper operation
     * @param activity 上下文
     */
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    /***
     * 销毁 IronSource Banner View
     */
    public void destroyAndDetachBanner() {
        // mBanner keeps its reference after the banner is destroyed. A new banner is created only
        // by the next setAdsListener call.
        IronSource.destroyBanner(mBanner);
    }
}
