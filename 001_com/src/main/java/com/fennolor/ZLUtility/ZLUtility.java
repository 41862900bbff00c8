/*
 * Routes calls from Unity to Android device services and sends some results back through native
 * callbacks. The string dispatcher `action` maps an action name plus a string map of parameters to
 * a helper and turns its result into a string. Asynchronous results come back later through native
 * methods: `onBattery`, `onGetImage` and `onLowMemory`. The constructor stores the instance in
 * `currentZLUtility` and fills the static clipboard manager, so it must run before any static
 * method that reads them. Work that touches windows, the input method or installers is posted with
 * `runOnUiThread`.
 */
package com.fennolor.ZLUtility;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.unity3d.player.UnityPlayer;
import com.fennolor.WebViewActivity;
import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.ZLPermission;
import com.fennolor.sdk.photo.ZLPhotoUtils;
import com.seldenia.CrashExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * ZLUtility
 *
 * 提供给Unity C#调用的一些Android原生接口
 */
public class ZLUtility {
    private static final String TAG = "zlutility";

    /**
     * Once `monitorBatteryState` has set `batteryLevelRcvr` on the UI thread, `getBattery` returns
     * early, so later requests do not register another receiver.
     */
    private IntentFilter batteryLevelFilter;
    private BroadcastReceiver batteryLevelRcvr;

    /**
     * Values returned by `getNetworkState`. Mobile results are 200 plus the class from
     * `getNetworkClass`: LTE gives 204, HSPA gives 203, and an unrecognised subtype gives plain
     * 200.
     */
    static final int CONNECT_TYPE_UNAVAILABLE = -1;
    static final int CONNECT_TYPE_UNKNOWN = 0;
    static final int CONNECT_TYPE_WIFI = 100;
    static final int CONNECT_TYPE_MOBILE = 200;

    /**
     * Static and shared by all instances; each constructor call replaces it with the manager taken
     * from the application context.
     */
    private static ClipboardManager clipboardManager = null;

    /**
     * Cache written only by `getBrightness`'s UI-thread task and read by `getOldBrightness`. It
     * stays -1 until that task has run. A window value of -1 also means the window follows the
     * system brightness.
     */
    private static float screenBrightness = -1f;

    private ZLPermission m_PermissionMgr;

    // 构造时传入的Activity
    private Activity mActivity;

    // 保存一份当前构造出来的实例, 方便静态方法访问
    public static ZLUtility currentZLUtility;

	/**
	 * The order of these steps matters. Setting `currentZLUtility` here is what lets the static
	 * members `getSystemLanguage`, `onActivityResult` and the exception-handler wrappers reach
	 * `mActivity`.
	 */
	public ZLUtility(Activity activity) {
        Log.i("zlutility", "ZLUtility Constructor called with currentActivity = " + activity);
        mActivity = activity;
        currentZLUtility = this;
        clipboardManager = (ClipboardManager)activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        m_PermissionMgr = new ZLPermission(activity);
    }

    /**
     * Unity can call this from any thread. The install intent is built and started on the UI
     * thread of whatever `UnityPlayer.currentActivity` is at that moment.
     */
    public static void InstallApk(final String apkPath) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZLUtility.installApkInUIThread(apkPath);
            }
        });
    }

    /**
     * Looks for a file named `force-anr` in the app's external files directory.
     * `getExternalFilesDir` returns null when shared storage is unavailable, and then nothing
     * happens.
     */
    public static void checkForceANR(Context context) {
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir != null) {
            String path = filesDir.getAbsolutePath();
            File flagFile = new File(path + "/force-anr");
            if (flagFile.exists()) {
                Log.i("ForceANR", "force anr flag detected");
                // SIGQUIT makes the Android runtime dump all thread stacks. The flag file is
                // deleted afterwards, so each flag triggers one dump.
                Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);
                flagFile.delete();
            }
        }
    }

    /**
     * Returns false when there is no permission manager; otherwise it returns the manager's
     * answer.
     */
    private boolean checkPermission(String permissionStr) {
        if(m_PermissionMgr != null) {
        return m_PermissionMgr.CheckSelfPermission(permissionStr);
        }
        return false;
    }

    private void getAppDetailSettingIntent() {
        if (m_PermissionMgr != null) {
            m_PermissionMgr.GetAppDetailSettingIntent();
        }
    }

    /**
     * The receiver is registered on the UI thread. Battery data does not come back from this call;
     * it arrives through the native `onBattery` each time the system broadcasts a change.
     */
    private void getBattery() {
        if (batteryLevelRcvr != null)
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                monitorBatteryState();
            }
        });
    }

    /**
     * Milliseconds since boot, including time spent in deep sleep, so the value keeps growing
     * while the device is asleep.
     */
    public static long getElapsedRealTime() {
        return SystemClock.elapsedRealtime();
    }

    public static int getOsSdk() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Packs three dialog text sets into the list in the order 1, 2, 3. The manager picks one by
     * its position in the list. The result is the manager's integer code, or 0 when there is no
     * manager.
     */
    private int getPermission(boolean isNativeReq, final String permissionStr, final String title1, final String content1, final String confirmButtonStr1, final String cancelButtonStr1,
                                          final String title2, final String content2, final String confirmButtonStr2, final String cancelButtonStr2,
                                          final String title3, final String content3, final String confirmButtonStr3, final String cancelButtonStr3) {
        Log.i("ZLUtility", "getPermission " + title1 + " " + permissionStr + " " + content1 + " " + cancelButtonStr1 + " " + title2 + " " + content2 + " " + cancelButtonStr2 + " " + title3 + " " + content3 + " " + cancelButtonStr3);
        if (m_PermissionMgr != null) {
            List<ZLPermission.AlterDialogStr> list = new ArrayList<ZLPermission.AlterDialogStr>();
            list.add(new ZLPermission.AlterDialogStr(title1, content1, confirmButtonStr1, cancelButtonStr1));
            list.add(new ZLPermission.AlterDialogStr(title2, content2, confirmButtonStr2, cancelButtonStr2));
            list.add(new ZLPermission.AlterDialogStr(title3, content3, confirmButtonStr3, cancelButtonStr3));
            return m_PermissionMgr.GetPermission(isNativeReq, permissionStr, list);
        }
        return 0;
    }

    /**
     * Builds language and country joined by a dash. For example, an English US locale gives
     * "en-US", and a locale with no country gives "en-". On API 24 and later, the first entry of
     * the locale list is used. Without a constructed instance, the result is "".
     */
    public static String getSystemLanguage() {
        if (currentZLUtility != null) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locale = currentZLUtility.mActivity.getResources().getConfiguration().getLocales().get(0);
            else
                locale = currentZLUtility.mActivity.getResources().getConfiguration().locale;
            return locale.getLanguage() + "-" + locale.getCountry();
        }
        return "";
    }

    /**
     * `HashMap.get` returns null both for a missing key and for a key mapped to null, so both
     * cases yield `defaultValue`.
     */
    public static String getValue(HashMap<String, String> params, String key, String defaultValue) {
        String value = params.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * `UnityPlayer.currentActivity` is read again inside the task. The keyboard is therefore
     * hidden from the window of the activity that is current when the task runs, not when it was
     * posted.
     */
    public static void hideSoftInput(final int hideflag) {
        final Activity activity = UnityPlayer.currentActivity;
        Log.i("zlutility", "ZLUtility call hideSoftInput hideflag：" + hideflag);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = UnityPlayer.currentActivity;
                InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View decorView = currentActivity.getWindow().getDecorView();
                if (decorView != null) {
                    imm.hideSoftInputFromWindow(decorView.getWindowToken(), hideflag);
                    Log.i("zlutility", "ZLUtility showSoftInput in uithread");
                }
            }
        });
    }

    private static void installApkInUIThread(String apkPath) {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("zlutility", "ZLUtility inscallApkInUIThread");
            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * 检查权限是否可用
     * @param op 权限码
     * @return 是否允许
     */
    public static boolean isAllowed(Context context, int op) {
        // Below API 19, `AppOpsManager` does not exist, so there is nothing to check.
        Log.d("msdk", "api level: " + Build.VERSION.SDK_INT);

        // 19 以下直接返回 true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        String pkg = context.getApplicationContext().getPackageName();
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        try {
            // 通过反射调用 AppOpsManager.checkOpNoThrow(op, uid, packageName)
            Method method = appOpsManager.getClass().getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object mode = method.invoke(appOpsManager, op, Binder.getCallingUid(), pkg);
            Log.d("msdk", "invoke checkOpNoThrow: " + mode);
            if (mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED) {
                Log.d("msdk", "allowed");
                return true;
            }
        } catch (Exception e) {
            Log.e("msdk", "invoke error: " + e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the receiver and registers it for `ACTION_BATTERY_CHANGED`. That broadcast is sticky,
     * so the current state is delivered soon after registration and again on every change.
     */
    private void monitorBatteryState() {
        batteryLevelRcvr = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                    // The level is scaled to a percentage with integer division. For example, raw
                    // 45 with scale 50 gives 4500 / 50 = 90. A missing level or a scale of 0 or
                    // less leaves -1.
                    int level = -1;
                    if (rawlevel >= 0 && scale > 0 ) {
                        level = (rawlevel * 100) / scale;
                    }
                    // Only the four known states keep the computed level. Any other status, such
                    // as unknown or a missing extra (-1), reports level -1. The temperature is
                    // passed through as given, in tenths of a degree Celsius, or -1 when missing.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL ||
                            status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                            status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    } else {
                        level = -1;
                    }
                    onBattery(level, temperature, status);
                }
            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mActivity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }

    /**
     * Implemented natively. `imageType` is 0 with a file path on success, and 1 with the text
     * "failed" on cancel.
     */
    private static native void onGetImage(String objectName, int imageType);

    public static void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        switch (requestCode) {
            // The camera request takes the image URI held by ZLPhotoUtils. The gallery request
            // takes it from the returned intent's data. Success reports the path with type 0, and
            // cancel reports "failed" with type 1.
            case ZLPhotoUtils.REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Uri bitmapUri = ZLPhotoUtils.getInstance().getImageUri();
                    String bitmapPath = ImageFilePath.getPath(currentZLUtility.mActivity, bitmapUri);
                    onGetImage(bitmapPath, 0);
                } else if(resultCode == Activity.RESULT_CANCELED){
                    onGetImage("failed", 1);
                }
                break;
            case ZLPhotoUtils.REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Uri bitmapUri = returnIntent.getData();
                    String bitmapPath = ImageFilePath.getPath(currentZLUtility.mActivity, bitmapUri);
                    onGetImage(bitmapPath, 0);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    onGetImage("failed", 1);
                }
                break;
            default:
                // Unrelated request codes return here, so the photo helper's in-progress state is
                // left untouched.
                return;
        }
        // Clears the photo helper's in-progress flag so that `getImage` can start a new pick.
        ZLPhotoUtils.getInstance().reSetGetImage();
    }

    public static native void onLowMemory(int level);

    /**
     * Ignores its arguments and only signals the permission manager that a result has arrived.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        ZLPermission.OnRequestPermissionsResult();
    }

    /**
     * Does nothing until an instance has been constructed.
     */
    public static void restoreDefaultExceptionHandler() {
        if (currentZLUtility != null) {
            currentZLUtility._restoreDefaultExceptionHandler();
        }
    }

    /**
     * Does nothing until an instance has been constructed. Otherwise it installs the crash handler
     * bound to that instance's activity.
     */
    public static void setMyExceptionHandler() {
        if (currentZLUtility != null) {
            currentZLUtility._setMyExceptionHandler();
        }
    }

    private boolean shouldShowRequestPermissionRationale(String permissionStr) {
        if (m_PermissionMgr != null) {
            return m_PermissionMgr.ShouldShowRequestPermissionRationale(permissionStr);
        }
        return false;
    }

    private void showAppDetailSettingAlterDialog(boolean isNativeReq, String permissionStr, String title, String content, String confirmButtonStr, String cancelButtonStr) {
        if (m_PermissionMgr != null) {
        m_PermissionMgr.ShowAppDetailSettingAlterDialog(isNativeReq, permissionStr, title, content,confirmButtonStr,cancelButtonStr);
        }
    }

    /**
     * `showflag` goes straight to `InputMethodManager.showSoftInput` as its flags argument, with
     * the decor view as the target.
     */
    public static void showSoftInput(final int showflag) {
        final Activity activity = UnityPlayer.currentActivity;
        Log.i("zlutility", "ZLUtility call showSoftInput showflag：" + showflag);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = UnityPlayer.currentActivity;
                InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View decorView = currentActivity.getWindow().getDecorView();
                if (decorView != null) {
                    imm.showSoftInput(decorView, showflag);
                    Log.i("zlutility", "ZLUtility showSoftInput in uithread");
                }
            }
        });
    }

    /**
     * Posts a toggle with the given show and hide flags to the UI thread. No window token is
     * needed, so the decor view is not looked up here.
     */
    public static void toggleSoftInput(final int showflag, final int hideflag) {
        final Activity activity = UnityPlayer.currentActivity;
        Log.i("zlutility", "ZLUtility call toggleSoftInput showflag" + showflag + "hideflag:" + hideflag);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(showflag, hideflag);
                Log.i("zlutility", "ZLUtility toggleSoftInput inuithread new");
            }
        });
    }

    public void _restoreDefaultExceptionHandler() {
        CrashExceptionHandler.getInstance().restore();
    }

    public void _setMyExceptionHandler() {
        CrashExceptionHandler.getInstance().init(mActivity);
    }

    /**
     * Instance-level native callback. It is fed by the battery receiver with a level from -1 to
     * 100, the raw temperature and the raw status.
     */
    public native void onBattery(int level, int temperature, int status);

    /**
	 * 与Unity通信的交互
	 * @return		执行的结果
     */
	public String action(String action, HashMap<String, String> params) {
        try {
        	if (action.equals("getBattery")) {
                getBattery();
            }
            else if (action.equals("setBrightness")) {
                // The brightness is read from the key "1" and defaults to "1", which parses to
                // 1.0f. A value that is not a number throws and ends in "".
                setBrightness(Float.parseFloat(getValue(params, "1", "1")));
            }
            else if (action.equals("getBrightness")) {
                // Only refreshes the cache asynchronously on the UI thread. Callers read it
                // afterwards through "getOldBrightness".
                getBrightness();
            }
            else if (action.equals("getOldBrightness")) {
                return Float.toString(getOldBrightness());
            }
            else if (action.equals("getNetworkState")) {
                return Integer.toString(getNetworkState());
            }
            else if (action.equals("getNetworkProviderID")) {
                return getNetworkProviderID();
            }
            else if (action.equals("openUrl")) {
                startWebView(getValue(params, "url", "www.163.com"));
            }
            else if (action.equals("getPermission")) {
                // `isNativeReq` is true only for the exact string "true"; every other value counts
                // as false.
                return Integer.toString(getPermission(params.get("isNativeReq").equals("true"),
                        params.get("permissionStr"),
                        params.get("title1"),
                        params.get("content1"),
                        params.get("confirmButtonStr1"),
                        params.get("cancelButtonStr1"),
                        params.get("title2"),
                        params.get("content2"),
                        params.get("confirmButtonStr2"),
                        params.get("cancelButtonStr2"),
                        params.get("title3"),
                        params.get("content3"),
                        params.get("confirmButtonStr3"),
                        params.get("cancelButtonStr3")));
            }
            else if (action.equals("showAppDetailSettingAlterDialog")) {
                showAppDetailSettingAlterDialog(params.get("isNativeReq").equals("true"),
                        params.get("permissionStr"),
                        params.get("title"),
                        params.get("content"),
                        params.get("confirmButtonStr"),
                        params.get("cancelButtonStr"));
            }
            else if(action.equals("checkPermission")) {
                    return Boolean.toString(checkPermission(params.get("permissionStr")));
            }
            else if (action.equals("shouldShowRequestPermissionRationale")) {
                return Boolean.toString(shouldShowRequestPermissionRationale(params.get("permissionStr")));
            }
            else if(action.equals("getAppDetailSettingIntent")) {
                getAppDetailSettingIntent();
            }
            else if (action.equals("restart")) {
                restart();
            }
            else if (action.equals("initApollo")) {
                initApollo();
            }
            else if(action.equals("getCpuName")) {
                    return getCpuName();
            }
            else if(action.equals("isAllowed")) {
                // -1 means the "op" key was absent. In that case the branch returns nothing and
                // the method falls through to "".
                final int checkedOp = Integer.parseInt(getValue(params, "op", "-1"));
                if (checkedOp != -1) {
                    return !isAllowed(mActivity, checkedOp) ? "false" : "true";
                }
            }
            else if(action.equals("checkAudioRecordPermission")) {
                    return !checkAudioRecordPermission() ? "false" : "true";
            }
            else if(action.equals("setClipboard")){
                    setClipboard(params.get("text"));
            }
            else if(action.equals("getClipboard"))
            {
                    return getClipboard();
            }
            else if(action.equals("getInternalStorageAvailableSize"))
            {
                    return Float.toString(getInternalStorageAvailableSize());
            }
            else if(action.equals("getImage"))
            {

                        getImage(params);

            }
            else if(action.equals("getOsSdk"))
            {
                    return Integer.toString(getOsSdk());
            }
            else if(action.equals("getOsVersion"))
            {
                    return getOsVersion();
            }
            else if(action.equals("getElapsedRealTime"))
            {
                    return Long.toString(getElapsedRealTime());
            }
            else if(action.equals("getSystemLanguage"))
            {
                    return getSystemLanguage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
	}

    /**
     * Judges microphone access by actually recording instead of asking the permission system. It
     * opens a 44100 Hz mono 16-bit recorder, starts it and reads one buffer. A positive sample
     * count means true. Zero or a negative error code means false, and so does a recorder that
     * never reaches the recording state.
     */
    public boolean checkAudioRecordPermission() {
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        boolean isPermission = false;
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            // A start that throws releases the recorder and returns false at once.
            audioRecord.startRecording();
        } catch (Exception e){
            Log.w("CheckPermission", String.format("Exception occured when CheckAudioRecordPermission, exception info is: %s", e.toString()));
            audioRecord.release();
            return false;
        }
        try{
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                short[] buffer = new short[bufferSize];
                int audioStatus = audioRecord.read(buffer, 0, buffer.length);
                if (audioStatus <= 0){
                    isPermission = false;
                } else {
                    isPermission = true;
                }
            }
            else{
                isPermission = false;
            }
            audioRecord.stop();
            audioRecord.release();
        } catch (Exception e) {
            isPermission = false;
            Log.w("CheckPermission", String.format("Exception occured when CheckAudioRecordPermission after startRecording, exception info is: %s", e.toString()));
        }
        return isPermission;
    }

    /**
     * The result is stored in `screenBrightness` rather than returned, because window attributes
     * are read on the UI thread after this method has already returned.
     */
    public void getBrightness() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                screenBrightness = lp.screenBrightness;
            }
        });
    }

    public String getClipboard() {
        if(clipboardManager != null){
            // Returns the current clipboard text as a string. Without a clipboard manager, it
            // returns "".
            return clipboardManager.getText().toString();
        }
        return "";
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and returns the text after its
     * first colon, keeping the leading space. For example, "Hardware : abc" gives " abc". If no
     * line matches, the result is "$" followed by `Build.HARDWARE`. If reading fails or the
     * matched line has no colon, the result is "$$" followed by `Build.HARDWARE`, so callers can
     * tell the three outcomes apart.
     */
    public String getCpuName() {
        String cpuInfoPath ="/proc/cpuinfo";
        String line = "";
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr);
            while ((line = reader.readLine()) != null) {
                if(line.contains("Hardware")){
                    reader.close();
                    return line.split(":")[1];
                }
            }
            reader.close();
        } catch (Exception e) {
            return "$$" + android.os.Build.HARDWARE;
        }
        return "$" + android.os.Build.HARDWARE;
    }

    /**
     * Only one image request runs at a time. While one is pending, the helper is asked whether its
     * flag should be reset, and no new request starts. The result arrives later through
     * `onActivityResult` and `onGetImage`.
     */
    public void getImage(HashMap<String, String> params){
        ZLPhotoUtils instance = ZLPhotoUtils.getInstance();

        if(instance.isGetImage()) {
            instance.checkNeedReSetGetImage();
            return;
        }

        instance.getImage(mActivity);
    }

    /**
     * Available bytes on the data partition, converted to MiB. For example, 262144 free blocks of
     * 4096 bytes is 1073741824 bytes, which gives 1024.0. The block count and block size are
     * widened to long before multiplying so that large partitions do not overflow int.
     */
    public float getInternalStorageAvailableSize() {
        StatFs rootStatsFs = new StatFs(Environment.getDataDirectory().getPath());
        long rootSizeAvailable = ((long) rootStatsFs.getBlockSize()) * ((long) rootStatsFs.getAvailableBlocks());
        return (float) rootSizeAvailable / 1048576;
    }

    /**
     * Maps a telephony subtype to its generation number: 2, 3 or 4. Any subtype not listed,
     * including newer ones, maps to 0.
     */
    protected int getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
        }
        return CONNECT_TYPE_UNKNOWN;
    }

    /**
     * Returns the first five characters of the subscriber ID, which in an IMSI are the three-digit
     * country code and a two-digit network code. The result is "" when the ID is null or shorter
     * than five characters.
     */
    public String getNetworkProviderID() {
        TelephonyManager manager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = manager.getSubscriberId();
        if(subscriberId!=null && subscriberId.length() >= 5) {
            return subscriberId.substring(0,5);
        }
        return "";
    }

    /**
     * First requires the active network to exist and be available; otherwise the result is -1.
     * Wi-Fi is checked before mobile, so a connected Wi-Fi wins even when mobile is also up. The
     * mobile generation comes from the subtype of the active network, not of the mobile entry.
     */
    public int getNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            NetworkInfo activeInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeInfo.getState() == NetworkInfo.State.CONNECTED) {
                return CONNECT_TYPE_WIFI;
            }
            activeInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (activeInfo.getState() == NetworkInfo.State.CONNECTED) {
                return CONNECT_TYPE_MOBILE + getNetworkClass(networkInfo.getSubtype());
            }
            return CONNECT_TYPE_UNKNOWN;
        }
        return CONNECT_TYPE_UNAVAILABLE;
    }

    /**
     * Returns the cached value, which is -1 until `getBrightness` has run on the UI thread at
     * least once.
     */
    public float getOldBrightness() {
        return screenBrightness;
    }

    public void initApollo() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * `ProcessPhoenix` relaunches the app and ends the current process. Exceptions from the
     * restart are only logged.
     */
    public void restart() {
        Log.i("zlutility", "Restarting application...");
        try {
            ProcessPhoenix.triggerRebirth(mActivity);
        } catch(Exception e) {
            Log.e("zlutility", "Unable to restart application");
        }
    }

    /**
     * Sets the brightness for this window only, with 0 to 1 as the normal range. A negative value
     * hands control back to the system setting. Window attributes are changed on the UI thread.
     */
    public void setBrightness(final float brightness) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.screenBrightness = brightness;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Does nothing when no clipboard manager was obtained in the constructor.
     */
    public void setClipboard(String text) {
        if(clipboardManager != null) {
            clipboardManager.setText(text);
        }
    }

    /**
     * Opens the in-app web view with the extras "type" set to "SimpleURL" and "url". A failure to
     * start the activity is only printed.
     */
    public void startWebView(String url) {
        try {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("type", "SimpleURL");
            intent.putExtra("url", url);

            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
