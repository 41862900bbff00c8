/*
 * Starts the app's process-wide SDK setup and optionally brings up the Adjust and AppsFlyer
 * attribution SDKs from manifest meta-data. onCreate loads the SDK config, hands the application
 * to ZLThirdParty, and then runs three separate try blocks: Adjust, AppsFlyer, and the sdkType
 * flags. Each block reads the application meta-data again, so a failure in one shows a toast and
 * does not stop the later ones. An AppsFlyer deep link carries a value that is turned into a class
 * name in this package. The matching activity is opened only if it is a declared, exported
 * Activity.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.google.gson.Gson;
import com.fennolor.sdk.util.BugFixUtils;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.ZLConfigUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.Map;

/**
 * Must be the application class named in the manifest, or none of this setup runs. Adjust session
 * tracking also depends on the lifecycle callbacks registered here.
 */
public class ZLSDKApplication extends Application {
    private static final String TAG = "ZLSDKApplication";

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install runs in attachBaseContext, the earliest app hook, so classes in
        // secondary dex files can load before onCreate touches any SDK.
        MultiDex.install(this);
        BugFixUtils.fixFaceBookAnr(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The config is loaded before anything else so that ZLThirdParty and the later steps see
        // it already in place.
        ZLConfigUtil.getInstance().loadConfig(this);
        LogUtil.LogE(TAG + " ZLSDKApplication ApplicationOnCreate!");
        ZLThirdParty.getInstance().ApplicationOnCreate(this);
        //如果有用到adjust,点了，需要在这里增加adjust的相关初始化
        try {
            // If the manifest has no meta-data block, metaData is null and the getString call
            // throws. The catch below then skips Adjust entirely and shows a toast.
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String adjustToken = applicationInfo.metaData.getString("adjustToken");
            String adjustModel = applicationInfo.metaData.getString("adjustModel");
            // An absent or empty adjustToken turns Adjust off without error. Only the else branch
            // logs it.
            if (adjustToken != null && !TextUtils.isEmpty(adjustToken)) {
                LogUtil.LogI(TAG + " ZLSDKApplication init adjust!");
                // matches uses a regex that must cover the whole string, so only the exact value
                // "sandbox" picks the sandbox environment. "Sandbox", "sandbox1" or a missing
                // value all fall back to production.
                String environment = adjustModel != null && adjustModel.matches("sandbox") ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
                AdjustConfig config = new AdjustConfig(this, adjustToken, environment);
                // VERBOSE logging, together with the listeners below, only writes Adjust results
                // to the log. None of them change app state.
                config.setLogLevel(LogLevel.VERBOSE);
                config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        LogUtil.LogD(TAG + " adjust Attribution callback called!");
                        LogUtil.LogD(TAG + " adjust Attribution: " + attribution.toString());
                    }
                });
                config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                    @Override
                    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                        LogUtil.LogD(TAG + " adjust Event success callback called!");
                        LogUtil.LogD(TAG + " adjust Event success data: " + eventSuccessResponseData.toString());
                    }
                });
                config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                    @Override
                    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                        LogUtil.LogD(TAG + " adjust Event failure callback called!");
                        LogUtil.LogD(TAG + " adjust Event failure data: " + eventFailureResponseData.toString());
                    }
                });
                config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                    @Override
                    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                        LogUtil.LogD(TAG + " adjust Session success callback called!");
                        LogUtil.LogD(TAG + " adjust Session success data: " + sessionSuccessResponseData.toString());
                    }
                });
                config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                    @Override
                    public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                        LogUtil.LogD(TAG + " adjust Session failure callback called!");
                        LogUtil.LogD(TAG + " adjust Session failure data: " + sessionFailureResponseData.toString());
                    }
                });
                // Returning true lets the Adjust SDK go on to open the deferred deep link it
                // received, after it has been logged.
                config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                    @Override
                    public boolean launchReceivedDeeplink(Uri deeplink) {
                        LogUtil.LogD(TAG + " adjust Deferred deep link callback called!");
                        LogUtil.LogD(TAG + " adjust Deep link URL: " + deeplink);
                        return true;
                    }
                });
                //AppSecretInfo设置方式  secretId,info1,info2,info3,info4
                //例 1,2222,233,3,44
                //若不满足以上规则，忽略此设置

                String adjustSecretInfo = applicationInfo.metaData.getString("adjustSecretInfo");
                // The secret is applied only when the value splits into exactly five parts. For
                // example "1,2222,233,3,44" gives five longs, while "1,2,3" is ignored. A
                // non-numeric part makes Long.parseLong throw before Adjust.onCreate, so Adjust is
                // not started.
                if (adjustSecretInfo != null && !adjustSecretInfo.equals("")) {
                    String[] secretInfoArray = adjustSecretInfo.split(",");
                    if (secretInfoArray.length == 5) {
                        config.setAppSecret(Long.parseLong(secretInfoArray[0]), Long.parseLong(secretInfoArray[1]), Long.parseLong(secretInfoArray[2]), Long.parseLong(secretInfoArray[3]), Long.parseLong(secretInfoArray[4]));
                    }
                }
                // Lets Adjust keep sending queued events and sessions while the app is in the
                // background.
                config.setSendInBackground(true);
                // Adjust.onCreate must come after every config setter, since the config is
                // consumed here.
                Adjust.onCreate(config);
                // Register activity lifecycle callbacks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // API 14 is where registerActivityLifecycleCallbacks exists. The callbacks
                    // forward resume and pause so Adjust can measure sessions.
                    this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
                }
            } else {
                LogUtil.LogE(TAG + " 读取adjustToken错误！不 使用adjust数据上报功能！");
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + " sdk初始化失败，读取adjustToken错误！", e);
            Toast.makeText(this.getApplicationContext(), "sdk初始化失败，读取adjustToken错误！", Toast.LENGTH_SHORT).show();
        }
        //Initializing AppsFlyer SDK
        // 配置文件中添加 appsFlyerKey 字段
        try {
            // Meta-data is read again rather than shared, so this block still runs when the Adjust
            // block threw.
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String appsFlyerKey = applicationInfo.metaData.getString("appsFlyerKey");
            // Without appsFlyerKey, none of the AppsFlyer calls run, neither subscription, init
            // nor start.
            if (appsFlyerKey != null && !TextUtils.isEmpty(appsFlyerKey)) {
                // The deep link listener is subscribed before init and start, so it is already in
                // place when start begins resolving links.
                AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
                    @Override
                    public void onDeepLinking(DeepLinkResult deepLinkResult) {
                        DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                        // FOUND falls through to the handling below. NOT_FOUND and any other
                        // status, such as an error, log and return without opening anything.
                        if (dlStatus == DeepLinkResult.Status.FOUND) {
                            LogUtil.LogD(TAG + " Deep link found");

                        } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                            LogUtil.LogD(TAG + " Deep link not found");
                            return;
                        } else {
                            // Deep link error
                            DeepLinkResult.Error dlError = deepLinkResult.getError();
                            LogUtil.LogD(TAG + " There was an error getting Deep Link data: " + dlError.toString());
                            return;
                        }

                        // A FOUND result can still carry no DeepLink object. Calling toString in
                        // the try below throws on null, and the catch returns early.
                        DeepLink deepLinkObj = deepLinkResult.getDeepLink();

                        try {
                            LogUtil.LogD(TAG + " The DeepLink data is: " + deepLinkObj.toString());
                        } catch (Exception e) {
                            LogUtil.LogD(TAG + " DeepLink data came back null");
                            return;
                        }

                        // An example for using is_deferred
                        if (deepLinkObj.isDeferred()) {
                            // Whether the link is deferred or direct is only logged. Both paths
                            // continue to routing in the same way.
                            LogUtil.LogD(TAG + " This is a deferred deep link");
                        } else {
                            LogUtil.LogD(TAG + " This is a direct deep link");
                        }


                        String deepLinkValue;
                        // A throw from getDeepLinkValue ends handling, just as a null value does
                        // below.
                        try {
                            deepLinkValue = deepLinkObj.getDeepLinkValue();
                            LogUtil.LogD(TAG + " The DeepLink will route to: " + deepLinkValue);
                        } catch (Exception e) {
                            LogUtil.LogD(TAG + " Custom param fruit_name was not found in DeepLink data");
                            return;
                        }
                        // getDeepLinkValue can return null without throwing, and startDeepLinkActivity would
                        // fail on concat.
                        if (deepLinkValue == null) {
                            LogUtil.LogD(TAG + " Custom param fruit_name was not found in DeepLink data");
                            return;
                        }

                        // Only a non-null value gets here, and it becomes part of an activity
                        // class name.
                        startDeepLinkActivity(deepLinkValue, deepLinkObj);
                    }
                });
                // The conversion listener only logs each key and value that AppsFlyer reports.
                // Nothing is stored or acted on.
                AppsFlyerLib.getInstance().init(appsFlyerKey, new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        //获取冠名属性
                        for (String attrName : conversionData.keySet()) {
                            LogUtil.LogE(TAG + " onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMsg) {
                        LogUtil.LogE(TAG + " onConversionDataFail error getting conversion data: " + errorMsg);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String attrName : attributionData.keySet()) {
                            LogUtil.LogE(TAG + " onAppOpenAttribution attribute: " + attrName + " = " + attributionData.get(attrName));
                        }

                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        LogUtil.LogE(TAG + " onAttributionFailure error onAttributionFailure : " + errorMessage);
                    }
                }, this);
                // Tracking begins with start, after init has set the key and the listener.
                AppsFlyerLib.getInstance().start(this);
                AppsFlyerLib.getInstance().setDebugLog(true);
            } else {
                LogUtil.LogE(TAG + "UnisdkFennoLorApplication读取appsFlyerKey错误！ 不使用appsFlyer数据上报功能！");
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + "UnisdkFennoLorApplicationsdk初始化失败，读取appsFlyerKey错误！");
            Toast.makeText(this.getApplicationContext(), "sdk初始化失败，读取appsFlyerKey错误！", Toast.LENGTH_SHORT).show();
        }
        // The sdkType block runs last and independently. Its only effects are the two static flags
        // set on FlexionUtils and FennoLorSDK.
        try {
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String sdkTypeName = applicationInfo.metaData.getString("sdkType");
            if (sdkTypeName != null && !TextUtils.isEmpty(sdkTypeName)) {
                // contains is used rather than equals, so any value with "flexion" in it turns
                // Flexion on. For example "flexion_amazon" sets isFlexion true and the Google Play
                // flag false, while "google" sets neither.
                if (sdkTypeName.contains("flexion")) {
                    LogUtil.LogI(TAG + " ZLSDKApplication find flexion type!");
                    FlexionUtils.getInstance().setIsFlexion(true);
                    // Only the exact string "flexion_google" turns the Google Play flag on. A
                    // sdkType without "flexion" leaves both flags untouched.
                    if (sdkTypeName.equals("flexion_google")) {
                        FennoLorSDK.setIsNeedShowGooglePlay(true);
                    } else {
                        FennoLorSDK.setIsNeedShowGooglePlay(false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UnisdkFennoLorApplication", "读取sdkType错误！");
            Toast.makeText(this.getApplicationContext(), "读取sdkType错误！", Toast.LENGTH_SHORT).show();
        }


        // Reached even when every optional SDK failed, because each block catches its own
        // exceptions.
        LogUtil.LogI(TAG + " ZLSDKApplication oncreate end!");

    }

    /**
     * Starting the associated activity using the DeepLink data
     *
     * @param deepLinkValue Represent will be the activity name that the user
     *                      will be redirect to.
     */

    private void startDeepLinkActivity(String deepLinkValue, DeepLink
            deepLinkObj) {
        // The value gets "Activity" appended and the package name put in front. For example "Shop"
        // in package "a.b" resolves to class "a.b.ShopActivity".
        String activityName = deepLinkValue.concat("Activity");
        try {
            // Passing false for initialize means looking up the class does not run its static
            // initializers. Code runs only if the checks pass and the activity actually starts.
            Class<?> activityClass = Class.forName(this.getPackageName().concat(".")
                    .concat(activityName), false, getClassLoader());
            LogUtil.LogD(TAG + " Looking for class " + activityClass);
            // The class must both extend Activity and be declared as exported in the manifest.
            // Otherwise the link is logged and dropped, so a link value can reach only public
            // screens of this app.
            if (!Activity.class.isAssignableFrom(activityClass) || !isExportedActivity(activityClass)) {
                LogUtil.LogD(TAG + " Deep linking failed looking for " + deepLinkValue);
                return;
            }
            // The link data is passed along as JSON under the "dl_attrs" extra. The target
            // activity can read it back with Gson.
            Intent deepLinkIntent = new Intent(getApplicationContext(),
                    activityClass);
            if (deepLinkObj != null)
                deepLinkIntent.putExtra("dl_attrs", new Gson().toJson(deepLinkObj));
            // Starting from the application context rather than an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(deepLinkIntent);
        } catch (ClassNotFoundException e) {
            // A value with no matching class in this package ends up here and only logs.
            LogUtil.LogD(TAG + " Deep linking failed looking for " + deepLinkValue);
            e.printStackTrace();
        }
    }

    /**
     * Checks the manifest declaration of the given class. A class with no manifest entry counts as
     * not exported.
     */
    private boolean isExportedActivity(Class<?> activityClass) {
        try {
            // Flags of 0 are enough, because only the exported field of ActivityInfo is read.
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, activityClass), 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            // getActivityInfo throws NameNotFoundException for a class that is not declared in the
            // manifest. That case counts as not exported.
            return false;
        }
    }

    /**
     * Registered only when Adjust starts. It is static, so it holds no reference to the
     * application.
     */
    private static final class AdjustLifecycleCallbacks implements
            Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Every activity resume tells Adjust the app is in the foreground, which starts or
            // continues a session.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Paired with onResume, so Adjust can tell when the app goes to the background.
            Adjust.onPause();
        }

        /**
         * Adjust needs only resume and pause, so the remaining callbacks are left empty.
         */
        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
