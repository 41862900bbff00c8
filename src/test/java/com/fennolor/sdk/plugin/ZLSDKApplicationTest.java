/*
 * Robolectric tests of the SDK's application start-up; after Start.launch the application is a
 * ZLSDKApplication that reads its manifest meta-data. Tests change that meta-data in place through
 * metaData and call onCreate again. They then check what started through the logs and through the
 * state of Adjust, FlexionUtils and Kochava's Tracker. One test builds the AppsFlyer deep-link
 * listener from the application's anonymous inner class and feeds it results directly.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.fennolor.sdk.util.ZLConfigUtil;
import com.kochava.base.Tracker;
import com.seldenia.example.Start;
import com.seldenia.example.StartRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(StartRunner.class)
public class ZLSDKApplicationTest {

    /**
     * Returns the meta-data Bundle the package manager holds for this app rather than a copy, so
     * puts and removes show up when onCreate reads it again.
     */
    private static Bundle metaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void startUpReadsTheSdkConfigAndStartsAdjustAndAppsFlyer() throws Exception {
        Start.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZLSDKApplication);
        // After launch the SDK is in standalone mode, with szn off and show-log level 2, all read
        // from the SDK config.
        assertTrue(FennoLorSDK.isSdkStandAlone());
        assertFalse(FennoLorSDK.isSznFlag());
        assertEquals(2, ZLConfigUtil.getShowLog());
        // A non-null adid and the success log line show that Adjust ran with the manifest's token.
        assertNotNull(Adjust.getAdid());
        assertTrue(ShadowLog.getLogsForTag("FennolorSDK").stream().anyMatch(l -> l.msg.contains("adjust Session success")));
        // AppsFlyer ran with the manifest's key: neither skipped for want of it nor failed
        assertFalse(ShadowLog.getLogsForTag("FennolorSDK").stream().anyMatch(l -> l.msg.contains("appsFlyerKey")));
    }

    @Test
    public void withoutAnAdjustTokenAdjustIsSkipped() throws Exception {
        metaData().remove("adjustToken");
        // gdprForgetMe is called so that the null adid check below depends on this onCreate only.
        Adjust.gdprForgetMe(RuntimeEnvironment.getApplication());
        // onCreate is called again by hand so that it re-reads the changed meta-data; the awaited
        // log line and the null adid show that Adjust was skipped.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(ShadowLog.getLogsForTag("FennolorSDK").stream().anyMatch(l -> l.msg.contains("读取adjustToken错误")));
        assertNull(Adjust.getAdid());
    }

    @Test
    public void sdkTypeTurnsFlexionAndGooglePlayOn() throws Exception {
        // "flexion_google" turns Flexion on and shows the Google Play option, while
        // "flexion_amazon" leaves the Google Play option off.
        metaData().putString("sdkType", "flexion_google");
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(FlexionUtils.getInstance().getIsFlexion());
        assertTrue(FennoLorSDK.getIsNeedShowGooglePlay());
        metaData().putString("sdkType", "flexion_amazon");
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(FennoLorSDK.getIsNeedShowGooglePlay());
        // FlexionUtils is a shared singleton, so the flag is reset for later tests.
        FlexionUtils.getInstance().setIsFlexion(false);
    }

    @Test
    public void deepLinkOpensTheExportedGameScreenOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The deep link only opens a screen the package manager knows, so ShopActivity is
        // registered there as exported.
        ActivityInfo shop = new ActivityInfo();
        shop.packageName = app.getPackageName();
        shop.name = "com.seldenia.burger.ShopActivity";
        shop.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(shop);
        DeepLinkListener listener = null;
        // Tries ZLSDKApplication$1, $2 and so on until one of them implements DeepLinkListener; if
        // none does, Class.forName throws and the test fails.
        for (int i = 1; listener == null; i++) {
            Class<?> inner = Class.forName(ZLSDKApplication.class.getName() + "$" + i);
            if (DeepLinkListener.class.isAssignableFrom(inner)) {
                // An anonymous class made in an instance method takes the enclosing application as
                // its constructor argument, hence newInstance(app).
                Constructor<?> ctor = inner.getDeclaredConstructors()[0];
                ctor.setAccessible(true);
                listener = (DeepLinkListener) ctor.newInstance(app);
            }
        }
        // The value "Shop" opens com.seldenia.burger.ShopActivity and puts the link's attributes
        // in the dl_attrs extra.
        listener.onDeepLinking(new DeepLinkResult(DeepLink.values(new JSONObject().put("deep_link_value", "Shop").put("is_deferred", false)), null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, "com.seldenia.burger.ShopActivity"), started.getComponent());
        assertTrue(started.getStringExtra("dl_attrs").contains("Shop"));
        // "Missing" names no registered activity, so nothing is started.
        listener.onDeepLinking(new DeepLinkResult(DeepLink.values(new JSONObject().put("deep_link_value", "Missing").put("is_deferred", false)), null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void legacyInitConfiguresKochava() throws Exception {
        // The three-argument start passes the Kochava guid; Tracker keeps its configuration in a
        // private static field, which is read by reflection to check appGuid.
        FennoLorSDK.applicationOnCreate(RuntimeEnvironment.getApplication(), "kozlgame-guid", 3);
        Field field = Tracker.class.getDeclaredField("configuration");
        field.setAccessible(true);
        Tracker.Configuration config = (Tracker.Configuration) field.get(null);
        Field guid = Tracker.Configuration.class.getDeclaredField("appGuid");
        guid.setAccessible(true);
        assertEquals("kozlgame-guid", guid.get(config));
    }
}
