/*
 * Tests ZLUtility, the bridge that the game's native side calls by action name with string
 * parameters, against the real app start. Each test launches the manifest's launcher activity
 * through Start, drains the main looper and then takes the live instance from the static
 * currentZLUtility. The helper action turns a flat JSON object into the HashMap that
 * ZLUtility.action takes and idles the looper afterwards, so dialogs, started activities and other
 * posted work are visible to the assertions. Messages sent towards the native side are read back
 * through the Output rule.
 */
package com.fennolor.ZLUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.fennolor.sdk.photo.ZLPhotoUtils;
import com.seldenia.CrashExceptionHandler;
import com.seldenia.example.Output;
import com.seldenia.example.Start;
import com.seldenia.example.StartRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * StartRunner leaves ZLUtility and the host activity uninstrumented, so the native methods and
 * library loading are real.
 */
@RunWith(StartRunner.class)
public class ZLUtilityTest {
    @Rule
    public Output output = new Output();

    private Activity game;
    private ZLUtility zl;

    @Before
    public void launch() throws Exception {
        // Drained before the static instance is read, so whatever start-up posted to the main
        // looper has already run.
        game = Start.launch().get();
        idle();
        zl = ZLUtility.currentZLUtility;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every value is read with getString, so numbers must be quoted in the JSON, as in
     * {"op":"26"}.
     */
    private String action(String name, String json) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        JSONObject fields = new JSONObject(json);
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            params.put(key, fields.getString(key));
        }
        String result = zl.action(name, params);
        idle();
        return result;
    }

    @Test
    public void batteryRegistersOnceAndNativesReachTheLibrary() throws Exception {
        // Confirms that onBattery is still a native method, so battery values go through the
        // native library.
        assertTrue(Modifier.isNative(ZLUtility.class.getDeclaredMethod("onBattery", int.class, int.class, int.class).getModifiers()));
        // Two calls must leave exactly one receiver for ACTION_BATTERY_CHANGED; the values come
        // from the sticky broadcast that Start.launch sends.
        assertEquals("", action("getBattery", "{}"));
        assertEquals("", action("getBattery", "{}"));
        long batteryReceivers = shadowOf(game.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)).count();
        assertEquals(1, batteryReceivers);
        // Passes as long as the call returns without throwing.
        ZLUtility.onLowMemory(2);
    }

    @Test
    public void brightnessClipboardAndUnknownNames() throws Exception {
        // setBrightness reads the key "1"; 0.3 must reach the window's screenBrightness.
        action("setBrightness", "{\"1\":\"0.3\"}");
        assertEquals(0.3f, game.getWindow().getAttributes().screenBrightness, 0.0001f);
        action("getBrightness", "{}");
        // After getBrightness has run, the value set above is expected back as the old brightness.
        assertEquals("0.3", action("getOldBrightness", "{}"));
        action("setClipboard", "{\"text\":\"hello\"}");
        assertEquals("hello", action("getClipboard", "{}"));
        // initApollo and an unknown name both give an empty string rather than throwing.
        assertEquals("", action("initApollo", "{}"));
        assertEquals("", action("noSuchAction", "{}"));
        // A key missing from the map yields the supplied default.
        assertEquals("dflt", ZLUtility.getValue(new HashMap<String, String>(), "k", "dflt"));
    }

    @Test
    public void networkStateAndProvider() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected LTE mobile network is active and Wi-Fi is disconnected; the code reports
        // "204" for this case.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(lte);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        assertEquals("204", action("getNetworkState", "{}"));
        // With no active network the state is "-1".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-1", action("getNetworkState", "{}"));

        // The subscriber id is only readable once READ_PHONE_STATE is granted; its first five
        // digits, "46001", are the provider id.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
        assertEquals("46001", action("getNetworkProviderID", "{}"));
    }

    @Test
    public void openUrlStartsTheWebView() throws Exception {
        action("openUrl", "{\"url\":\"https://example.org/news\"}");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals("com.fennolor.WebViewActivity", web.getComponent().getClassName());
        assertEquals("SimpleURL", web.getStringExtra("type"));
        assertEquals("https://example.org/news", web.getStringExtra("url"));
        action("openUrl", "{}");
        assertEquals("www.163.com", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void permissionDialogsAskThenSendToSettings() throws Exception {
        // CAMERA is not at the normal protection level, so Start does not grant it. Without
        // isNativeReq, getPermission returns an empty string.
        assertEquals("false", action("checkPermission", "{\"permissionStr\":\"android.permission.CAMERA\"}"));
        assertEquals("", action("getPermission", "{\"permissionStr\":\"android.permission.CAMERA\"}"));
        String ask = "{\"isNativeReq\":\"true\",\"permissionStr\":\"android.permission.CAMERA\"";
        // Adds three sets of dialog texts; for i = 1 this gives "title1":"T1", "content1":"C1",
        // "confirmButtonStr1":"OK1" and "cancelButtonStr1":"NO1".
        for (int i = 1; i <= 3; i++) {
            ask += ",\"title" + i + "\":\"T" + i + "\",\"content" + i + "\":\"C" + i + "\",\"confirmButtonStr" + i
                    + "\":\"OK" + i + "\",\"cancelButtonStr" + i + "\":\"NO" + i + "\"";
        }
        // "1" means the permission is missing and the first dialog (T1) is shown; its confirm
        // button makes the real request.
        assertEquals("1", action("getPermission", ask + "}"));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T1", shadowOf(first).getTitle().toString());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Takes whatever start is queued, so the next read below gets the settings intent.
        shadowOf(game).getNextStartedActivity();
        // A refusal (-1) for request code 0 brings up the third dialog (T3), whose confirm button
        // opens the app details settings.
        ZLUtility.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T3", shadowOf(refused).getTitle().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, getPermission answers "0".
        assertEquals("0", action("getPermission", ask + "}"));
        assertEquals("false", action("shouldShowRequestPermissionRationale", "{\"permissionStr\":\"android.permission.CAMERA\"}"));
        // With isNativeReq false, the settings screen opens at once, with data package:<app
        // package>.
        action("showAppDetailSettingAlterDialog", "{\"isNativeReq\":\"false\",\"permissionStr\":\"x\"}");
        assertEquals(Uri.parse("package:" + game.getPackageName()), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void restartAndInstallStartTheirActivities() throws Exception {
        // restart goes through the ProcessPhoenix activity.
        action("restart", "{}");
        assertEquals("com.jakewharton.processphoenix.ProcessPhoenix", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Cleared so the provider maps paths against this test's app folders and not those cached
        // by an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ZLUtility.InstallApk(new File(game.getExternalFilesDir(null), "game.apk").getPath());
        idle();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The external files folder is published as "external_files" under the authority
        // "<package>.fileprovider".
        assertEquals("content://com.seldenia.burger.fileprovider/external_files/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Android's installer takes the request only from an app that declares this permission.
        assertTrue(Arrays.asList(game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }

    @Test
    public void deviceInfoAndAppOps() throws Exception {
        assertFalse(action("getCpuName", "{}").isEmpty());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), action("getOsSdk", "{}"));
        assertEquals(Build.VERSION.RELEASE, action("getOsVersion", "{}"));
        assertTrue(Long.parseLong(action("getElapsedRealTime", "{}")) >= 0);
        // "en-US" is Robolectric's default locale.
        assertEquals("en-US", action("getSystemLanguage", "{}"));
        assertTrue(Float.parseFloat(action("getInternalStorageAvailableSize", "{}")) >= 0);
        // Op 26 reads "true" until its mode is set to ignored for this uid and package; a missing
        // op gives an empty string.
        assertEquals("true", action("isAllowed", "{\"op\":\"26\"}"));
        AppOpsManager ops = (AppOpsManager) game.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(26, Process.myUid(), game.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("false", action("isAllowed", "{\"op\":\"26\"}"));
        assertEquals("", action("isAllowed", "{}"));
    }

    @Test
    public void cameraPhotoGoesToTheNativeSideOnceAtATime() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has new app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // getImage shows a chooser; its item 0 starts image capture for a result.
        action("getImage", "{}");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // While a photo is pending, a second call shows no new dialog, so the latest dialog is
        // still the same one.
        action("getImage", "{}");
        assertSame(chooser, ShadowAlertDialog.getLatestAlertDialog());
        // RESULT_OK with null data is enough: the photo is at the EXTRA_OUTPUT content URI, and
        // its file path is sent to the native side as "localpath" of UniSDK.onGetImage.
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals(ZLPhotoUtils.getInstance().getImageUri().getPath(), output.last("UniSDK.onGetImage").getString("localpath"));
        // Once the photo has been handled, a new chooser appears; cancelling it must clear the
        // pending flag.
        action("getImage", "{}");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser != again);
        again.cancel();
        idle();
        assertFalse(ZLPhotoUtils.getInstance().isGetImage());
    }

    @Test
    public void softInputCrashHandlerAndForcedDump() throws Exception {
        InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each soft input call is posted to the main looper, so the looper is drained before every
        // check; toggling after a hide shows the keyboard again.
        ZLUtility.showSoftInput(0);
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ZLUtility.hideSoftInput(0);
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        ZLUtility.toggleSoftInput(0, 0);
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // the handler before the game's (Bugly's, which ends the process) is one that keeps the crash
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = (t, e) -> handedOn[0] = e;
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Installs the CrashExceptionHandler singleton as default; a crash must be written to
        // crash.log in the files folder and also be handed to the handler that was there before.
        ZLUtility.setMyExceptionHandler();
        assertSame(CrashExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        IllegalStateException boom = new IllegalStateException("boom");
        CrashExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), boom);
        assertTrue(new String(Files.readAllBytes(new File(game.getFilesDir(), "crash.log").toPath())).contains("boom"));
        assertSame(boom, handedOn[0]);
        // Restoring must put back exactly the handler that was there before.
        ZLUtility.restoreDefaultExceptionHandler();
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

        // The flag file in the external files folder is consumed by checkForceANR, which deletes
        // it.
        File flag = new File(game.getExternalFilesDir(null), "force-anr");
        assertTrue(flag.createNewFile());
        ZLUtility.checkForceANR(game);
        assertFalse(flag.exists());
    }
}
