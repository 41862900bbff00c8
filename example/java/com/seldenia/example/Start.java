package com.seldenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.BatteryManager;

import com.fennolor.server.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

/**
 * The start as Android makes it: Robolectric has created the application class of the manifest;
 * the launcher activity of the manifest is built and shown.
 */
public class Start {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static ActivityController<? extends Activity> launch() throws Exception {
        noGooglePlayServices();
        // this process's id, which crash reporters read /proc/<pid> with
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // what install grants, kept for this process id (so after it is set)
        grantNormalPermissions();
        // the device's battery, as Android keeps it: 80 %, 30.0 °C, discharging
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // the display turned as the launcher's manifest entry asks (sensorLandscape), as Android turns it
        RuntimeEnvironment.setQualifiers("+land");
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup();
    }

    /**
     * No Google Play services on this device: binding its advertising-id service fails at once
     * (else each Facebook init leaves a pool thread waiting for it for ever, and the HTTP tasks
     * queued behind them never run).
     */
    public static void noGooglePlayServices() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * What install grants: the manifest's permissions at the normal protection level. Robolectric's
     * PackageManager knows no platform permission, so the levels come from the platform's own manifest.
     */
    private static void grantNormalPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> asked = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        while (platform.next() != XmlResourceParser.END_DOCUMENT) {
            String name = platform.getAttributeValue(ANDROID, "name");
            if (platform.getEventType() == XmlResourceParser.START_TAG && platform.getName().equals("permission")
                    && asked.contains(name) && (platform.getAttributeIntValue(ANDROID, "protectionLevel", 0)
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(name);
            }
        }
    }

    /** Starts the account server stand-in and returns its base URL. */
    public static String accountServer() {
        return AccountServer.start();
    }

    public static String appId() {
        return AccountServer.appId();
    }

    public static String appKey() {
        return AccountServer.appKey();
    }
}
