/*
 * Runs the Android runtime-permission flow for one permission at a time, with explanation and
 * settings dialogs around the system prompt. requestPermissions checks its input and returns
 * success at once when the OS or target SDK predates Marshmallow or the permission is already
 * granted. Otherwise it shows a first-time explanation dialog, requests directly, or offers the
 * settings screen. System results reach onRequestPermissionsResult and then onPermissionResult,
 * and the return from settings reaches onActivityResult; the host Activity must forward both. The
 * request in progress lives in static fields (Activity, permission, callback, critical flag,
 * message keys), and requestingFlag marks a request as busy.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most state is static, so the single instance from getInstance and any other instance share one
 * request in progress; only requestingFlag belongs to an instance.
 */
public class ZLPermissionUtils implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static String TAG = ZLPermissionUtils.class.getSimpleName();
    /**
     * Used for dialogs, resources, preferences and permission calls. Each valid requestPermissions
     * call replaces it, and checkSelfPermission sets it only while it is null. getPermission,
     * showPermissionSettings and getTargetSdkVersion use it without a null check.
     */
    private static Activity mActivity = null;
    private static ZLPermissionUtils instance = null;

    /**
     * Code for every system permission request. onRequestPermissionsResult handles results with
     * this code and only logs any other code.
     */
    private final static int RESET_REQUEST_CODE = 500021;
    /**
     * Code for launching the app-details settings screen; onActivityResult acts only on this code.
     */
    private final static int SETTING_REQUEST_CODE = 500020;
    /**
     * Permission of the request in progress. onPermissionResult compares each incoming result
     * against it, and every callback reports this value.
     */
    private static String curRequestPermissions = null;
    /**
     * Callback that later result handlers notify. getPermissions sets it before a system request,
     * and requestPermissions sets it before the go-to-settings dialog; a granted result clears it.
     */
    private static ZLGetPermissionCallBack curGetPermissionCallBack = null;
    /**
     * When true, a plain denial offers retry or exit instead of continue, and a failed return from
     * settings calls onCriticalPermissionFail instead of onFail.
     */
    private static boolean isCriticalFlag = false;
    private static int RESET_TIME = 60;


    /**
     * These fields hold string resource names, not display text; getResourceString resolves them
     * each time a dialog is built. A name without a matching resource is shown as is.
     */
    public static String permission_title_request = "permission_title_request";
    public static String permission_title_action = "permission_title_action";
    public static String permission_title_setting = "permission_title_setting";

    public static String permission_btn_sure = "permission_btn_sure";
    public static String permission_btn_cancel = "permission_btn_cancel";
    public static String permission_btn_setting = "permission_btn_setting";
    public static String permission_btn_open = "permission_btn_open";
    public static String permission_btn_contuine = "permission_btn_contuine";
    public static String permission_btn_reset = "permission_btn_reset";

    /**
     * Used only by getPermissionTipStr, and only when the application label cannot be read.
     */
    public static String cur_app_name = "app_name";//app name res name in R.string



    /**
     * Three message resource names: index 0 is the first-time explanation, 1 the go-to-settings
     * text, 2 the text after a plain denial.
     */
    private static List<String> save_permission_request_message = new ArrayList<>();
    /**
     * onSuccess reports a grant or a pre-Marshmallow device or target. onFail reports bad
     * arguments, a cancel, a continue, or a non-critical failure after settings.
     * onCriticalPermissionFail is called only from onActivityResult when the request was critical.
     */
    public interface ZLGetPermissionCallBack {
        public void onSuccess(String permission);

        public void onFail(String permission);

        public void onCriticalPermissionFail(String permission);

    }

    /**
     * Busy guard: set when requestPermissions accepts a call and cleared on each path that ends
     * the request. While it is set, new calls are refused.
     */
    private boolean requestingFlag = false;

    /**
     * Fallback message keys that getPermissionMsg uses when the stored list does not hold exactly
     * three entries.
     */
    public static final String[] PERMISSION_EXTERNAL_STORAGE_MESSAGE = {"permission_external_storage_request","permission_external_storage_setting","permission_external_storage_disagree"};

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static ZLPermissionUtils getInstance() {
        if (instance == null) {
            synchronized (ZLPermissionUtils.class) {
                if (instance == null) {
                    instance = new ZLPermissionUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the Activity that every later dialog, resource lookup and permission call uses.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            LogUtil.LogE(TAG + " onRequestPermissionsResult requestCode " + requestCode + " permissions " + Arrays.toString(permissions) + " permissions " + Arrays.toString(grantResults));
            // No dialog can be shown without an Activity, so the result is dropped: no callback
            // runs and requestingFlag stays set.
            if (mActivity == null) {
                LogUtil.LogE(TAG + "onRequestPermissionsResult mActivity is null!");
                return;
            }
            if (requestCode == RESET_REQUEST_CODE) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionResult(requestCode, permissions[i], true);
                    } else {
                        onPermissionResult(requestCode, permissions[i], false);
                    }
                }
            } else {
                LogUtil.LogE(TAG + "onRequestPermissionsResult curRequestCode not match this permission!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "onRequestPermissionsResult error! msg = " + e.getMessage());
        }

    }

    /**
     * Returns true only when the platform reports PERMISSION_GRANTED, and false for a null
     * Activity. It also fills mActivity when it is unset, so later lookups have a context.
     */
    public boolean checkSelfPermission(Activity checkActivity, String permission) {
        LogUtil.LogI(TAG + " checkSelfPermission");
        if (checkActivity == null) {
            LogUtil.LogE(TAG + "checkSelfPermission checkActivity is null!");
            return false;
        }
        if (mActivity == null) {
            mActivity = checkActivity;
        }
        int res = PackageManager.PERMISSION_DENIED;
        try {
            res = ActivityCompat.checkSelfPermission(checkActivity, permission);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the platform suggests a rationale, that is, after an earlier denial without "don't
     * ask again". False when no Activity is set.
     */
    private boolean shouldShowRequestPermission(String permission) {
        LogUtil.LogI(TAG + " shouldShowRequestPermission");
        if (mActivity == null) {
            LogUtil.LogE(TAG + "shouldShowRequestPermission mActivity is null!");
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }

    /**
     * Main entry, synchronized on the instance. msgList should hold three resource names (see
     * setPermissionMsg); any other size leaves the previous or default keys in use. The outcome
     * arrives through the callback, possibly much later, after dialogs and the system prompt.
     */
    public synchronized void requestPermissions(
            final Activity activity, final String permission,
            List<String> msgList,
            final ZLGetPermissionCallBack zlGetPermissionCallBack,boolean isCritical) {
        LogUtil.LogE(TAG + " requestPermissions start!");
        // A call made while another request is running is dropped without calling its callback.
        // The timer clears the flag when it stops, so a request that never finished cannot block
        // later calls forever.
        if (requestingFlag) {
            Toast.makeText(activity, "is requesting permission please wait!", Toast.LENGTH_SHORT).show();
            LogUtil.LogE(TAG + "ZLPermissionUtils requestPermissions requesting!");
            TimerUtil.startTimer(1f,5f,new ZLTimeCallbackListener() {
                @Override
                public void onStartTimer() {

                }

                @Override
                public void onPerTimeChange() {

                }

                @Override
                public void onStopTimer() {
                    requestingFlag = false;
                }
            });

            return;
        }
        requestingFlag = true;

        // On bad arguments, onFail receives the requested permission argument. With a null callback
        // the flag stays set until the timer path clears it.
        if (permission == null || TextUtils.isEmpty(permission) || zlGetPermissionCallBack == null || activity == null || msgList == null) {
            LogUtil.LogE(TAG + "requestPermissions params error!");
            if (zlGetPermissionCallBack != null) {
                requestingFlag = false;
                zlGetPermissionCallBack.onFail(permission);
            } else {
                LogUtil.LogE(TAG + "requestPermissions params error zlGetPermissionCallBack null!");
            }
            return;
        }
        // Stored before the early-success checks so that later handlers compare results against
        // this permission and show this request's messages.
        isCriticalFlag = isCritical;
        mActivity = activity;
        curRequestPermissions = permission;
        setPermissionMsg(msgList);

        // Below Marshmallow, permissions are granted at install time, so success is reported at
        // once.
        if (getOSSdkVersion() < Build.VERSION_CODES.M) {
            zlGetPermissionCallBack.onSuccess(curRequestPermissions);
            requestingFlag = false;
            return;
        }
        // A target below Marshmallow does not use runtime permissions. getTargetSdkVersion returns
        // 0 on failure, which also takes this path.
        if (getTargetSdkVersion() < Build.VERSION_CODES.M) {
            zlGetPermissionCallBack.onSuccess(curRequestPermissions);
            requestingFlag = false;
            return;
        }
        if (checkSelfPermission(mActivity, permission)) {
            LogUtil.LogI(TAG + "已获取相关权限:" + permission);
            zlGetPermissionCallBack.onSuccess(curRequestPermissions);
            requestingFlag = false;
            return;
        } else {
            try {
                // Preferences file named after the class's simple name, keyed by permission. An
                // empty or missing value means the explanation dialog has not been shown for that
                // permission yet.
                final SharedPreferences sharedPreferences = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                String shownRecord = sharedPreferences.getString(permission, "");
                // First time: show message 0 with a single button that starts the system request.
                // The return leaves requestingFlag set until the result arrives.
                if (shownRecord == null || shownRecord.equals("")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            // The dialog cannot be cancelled, so the only way out is the button
                            // that continues the request.
                            alertDialog.setCancelable(false);
                            alertDialog
                                    .setMessage(getPermissionTipStr(getResourceString(getPermissionMsg().get(0))))
                                    .setTitle(getResourceString(permission_title_request));
                            alertDialog.setPositiveButton(getResourceString(permission_btn_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPermissions(permission, zlGetPermissionCallBack);
                                }
                            });
                            alertDialog.create().show();
                            sharedPreferences.edit().remove(permission);
                            // Records the permission right after the dialog is shown, so the next
                            // call for it skips the explanation and goes to the rationale check.
                            sharedPreferences.edit().putString(permission, permission).commit();
                        }
                    });
                    return;
                }
                // Later calls: if the platform suggests a rationale, the system prompt can still
                // appear, so request directly. Otherwise show message 1 and offer the settings
                // screen.
                if (shouldShowRequestPermission(permission)) {
                    getPermissions(permission, zlGetPermissionCallBack);
                } else {
                    // Stored here because this path skips getPermissions, and onActivityResult
                    // needs a callback after the return from settings.
                    curGetPermissionCallBack = zlGetPermissionCallBack;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            alertDialog.setCancelable(false);
                            alertDialog
                                    .setMessage(getPermissionTipStr(getResourceString(getPermissionMsg().get(1))))
                                    .setTitle(getResourceString(permission_title_action));
                            alertDialog.setPositiveButton(getResourceString(permission_btn_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // showPermissionSettings clears requestingFlag; the outcome
                                    // then comes through onActivityResult.
                                    showPermissionSettings();
                                }
                            });
                            alertDialog.setNegativeButton(getResourceString(permission_btn_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestingFlag = false;
                                    zlGetPermissionCallBack.onFail(curRequestPermissions);
                                }
                            });
                            alertDialog.create().show();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "获取是否首次弹出提示的时候错误！");
            }

        }
    }


    /**
     * Stores the callback before asking, so the result path can find it.
     */
    private void getPermissions(String permission, ZLGetPermissionCallBack zlGetPermissionCallBack) {
        curGetPermissionCallBack = zlGetPermissionCallBack;
        getPermission(RESET_REQUEST_CODE, permission);
    }

    /**
     * Posts the request to the UI thread, asking for a single permission with the given code.
     * mActivity must be set.
     */
    public void getPermission(final Integer getPermissionCode, final String permission) {
        LogUtil.LogE(TAG + " getPermission start!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{permission}
                        , getPermissionCode);
            }
        });
    }

    /**
     * Opens the system app-details screen for this package through a package: URI, started for a
     * result with SETTING_REQUEST_CODE so onActivityResult checks the permission again.
     * requestingFlag is cleared just before the launch.
     */
    private void showPermissionSettings() {
        LogUtil.LogE(TAG + " showPermissionSettings start!");
        // 跳转到设置界面
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestingFlag = false;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null));
                mActivity.startActivityForResult(intent, SETTING_REQUEST_CODE);
            }
        });
    }

    public int getOSSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns 0 when package info cannot be read.
     */
    public int getTargetSdkVersion() {
        int version = 0;
        try {
            final PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0);
            version = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns 1 when package info cannot be read.
     */
    public int getAndroidVersionCode() {
        int version = 1;
        try {
            final PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Decides the outcome of one system result. Granted: report success and drop the callback.
     * Denied with no rationale: offer settings. Denied with a rationale: a critical request offers
     * retry or exit, any other offers settings or continue.
     */
    public void onPermissionResult(final int requestCode, final String permission, boolean getResult) {
        LogUtil.LogE(TAG + " onPermissionResult requestCode " + requestCode + " permission " + permission);
        // Results for any permission other than the current one are only logged.
        if (curRequestPermissions.equals(permission)) {
            // With no stored callback, the result is ignored and requestingFlag stays set.
            if (curGetPermissionCallBack != null) {
                if (getResult) {
                    requestingFlag = false;
                    curGetPermissionCallBack.onSuccess(curRequestPermissions);
                    curGetPermissionCallBack = null;
                } else {
                    // After a denial, a false rationale means the system prompt will not appear
                    // again, so only the settings screen can grant the permission.
                    if (!shouldShowRequestPermission(permission)) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                                alertDialog.setCancelable(false);
                                alertDialog
                                        .setMessage(getPermissionTipStr(getResourceString(getPermissionMsg().get(1))))
                                        .setTitle(getResourceString(permission_title_action));
                                alertDialog.setPositiveButton(getResourceString(permission_btn_setting), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showPermissionSettings();
                                    }
                                });
                                alertDialog.setNegativeButton(getResourceString(permission_btn_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestingFlag = false;
                                        curGetPermissionCallBack.onFail(curRequestPermissions);

                                    }
                                });
                                alertDialog.create().show();
                            }
                        });
                    } else {
                        // A true rationale means a plain denial, so another system request can
                        // still show the prompt.
                        if (isCriticalFlag) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                                    alertDialog.setCancelable(false);
                                    alertDialog
                                            .setMessage(getPermissionTipStr(getResourceString(getPermissionMsg().get(1))))
                                            .setTitle(getResourceString(permission_title_action));
                                    alertDialog.setPositiveButton(getResourceString(permission_btn_reset), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Asks again with the same code, so the result comes
                                            // back to this method. The loop ends when the
                                            // permission is granted or the user cancels.
                                            getInstance().getPermission(requestCode, permission);
                                        }
                                    });
                                    alertDialog.setNegativeButton(getResourceString(permission_btn_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestingFlag = false;
                                            // Cancelling a critical permission ends the whole
                                            // process instead of calling onFail.
                                            System.exit(0);
                                        }
                                    });
                                    alertDialog.create().show();
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The title and message are built as TextViews so they can
                                    // have fixed padding, size and a gray colour (0xFFACACAC),
                                    // with the message left-aligned.
                                    TextView title = new TextView(mActivity);
                                    title.setText(getResourceString(permission_title_setting));
                                    title.setPadding(10, 30, 10, 30);
                                    title.setGravity(Gravity.CENTER);
                                    title.setTextSize(18);
                                    title.setTextColor(0xFFACACAC);
                                    TextView msg = new TextView(mActivity);
                                    msg.setText(getPermissionTipStr(getResourceString(getPermissionMsg().get(2))));
                                    msg.setPadding(50, 10, 50, 10);
                                    msg.setGravity(Gravity.LEFT);
                                    msg.setTextSize(15);
                                    msg.setTextColor(0xFFACACAC);
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setView(msg).setCustomTitle(title);
                                    alertDialog.setPositiveButton(getResourceString(permission_btn_open), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Also cleared inside showPermissionSettings; the
                                            // outcome after settings comes through
                                            // onActivityResult.
                                            requestingFlag = false;
                                            showPermissionSettings();
                                        }
                                    });
                                    alertDialog.setNegativeButton(getResourceString(permission_btn_contuine), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestingFlag = false;
                                            // Continuing without the permission is reported
                                            // through onFail, as on the return from settings.
                                            curGetPermissionCallBack.onFail(curRequestPermissions);
                                        }
                                    });
                                    alertDialog.create().show();
                                }
                            });

                        }
                    }
                }
            }
        } else {
            LogUtil.LogE(TAG + "onPermissionResult find other permission = " + permission + " and state is " + (getResult ? " get " : " deny"));
        }
    }

    /**
     * Accepts only a list of exactly three entries and keeps the caller's list object itself. A
     * null list or any other size is logged and the previous list stays.
     */
    private static void setPermissionMsg(List<String> list) {
        if (list == null || list.size() != 3) {
            LogUtil.LogE(TAG + "ZLPermissionUtils setPermissionMsg error!");
            return;
        }
        save_permission_request_message = list;
    }

    /**
     * Replaces an invalid stored list with a new copy of the storage defaults, so the get(0),
     * get(1) and get(2) calls in the dialogs cannot go out of range.
     */
    private static List<String> getPermissionMsg() {
        if (save_permission_request_message == null || save_permission_request_message.size() != 3) {
            LogUtil.LogE(TAG + "ZLPermissionUtils getPermissionMsg user default Msg!");
            save_permission_request_message = new ArrayList<>();
            save_permission_request_message.addAll(Arrays.asList(PERMISSION_EXTERNAL_STORAGE_MESSAGE));
            return save_permission_request_message;
        }
        return save_permission_request_message;
    }

    /**
     * Replaces every ':' in the message with the app name; for example, "Allow : to save files"
     * with the name "Demo" gives "Allow Demo to save files". The name comes from the application
     * label first, then from the resource named by cur_app_name. Without either, the text is
     * returned unchanged, and empty input gives "".
     */
    public String getPermissionTipStr(String permissionTips) {
        if (permissionTips == null || TextUtils.isEmpty(permissionTips)) {
            LogUtil.LogE(TAG + "getPermissionTipStr permissionTip is null error!");
            return "";
        }
        String zl_app_name = getCurAppName();

        if (zl_app_name == null || TextUtils.isEmpty(zl_app_name)) {
            zl_app_name = getResourceString(cur_app_name);
        }
        if (zl_app_name == null || TextUtils.isEmpty(zl_app_name)) {
            LogUtil.LogE(TAG + "getPermissionTipStr zl_app_name is null please check!");
            return permissionTips;
        }
        permissionTips = permissionTips.replace(":", zl_app_name);
        return permissionTips;
    }

    /**
     * Reads the application label through its resource id. With a label that has no resource
     * (labelRes 0), getString throws and the catch returns "", as it does with no Activity.
     */
    public static String getCurAppName() {
        if (mActivity == null) {
            LogUtil.LogE(TAG+"getCurAppName mActivity is null!");
            return "";
        }
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return mActivity.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG+"getCurAppName error!");
            return "";
        }
    }

    /**
     * Looks up a string resource by name in the app's own package. getIdentifier gives 0 for an
     * unknown name and getString(0) throws, so the key itself is returned; for example, a missing
     * "permission_btn_sure" shows the text "permission_btn_sure".
     */
    public static String getResourceString(String key) {
        if (mActivity == null) {
            LogUtil.LogE(TAG+"getResourceString mActivity is null!");
            return key;
        }
        try {
            int resId = mActivity.getResources().getIdentifier(key, "string", mActivity.getPackageName());
            return mActivity.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG+"getResourceString get string error!");
            return key;
        }
    }


    /**
     * The host must forward its activity result here. Only the return from the settings screen is
     * handled, and the permission is checked again because the user may or may not have changed it
     * there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.LogE(TAG + " onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
        if (requestCode != SETTING_REQUEST_CODE) {
            LogUtil.LogI(TAG + "onActivityResult not getPermission setting back!");
            return;
        }
        // Without an Activity or a stored callback, there is no one to notify, so the return is
        // only logged.
        if (mActivity == null || curGetPermissionCallBack == null) {
            LogUtil.LogE(TAG + "onActivityResult data info error!");
            return;
        }
        // requestingFlag was already cleared by showPermissionSettings before the settings screen
        // opened.
        if (checkSelfPermission(mActivity, curRequestPermissions)) {
            curGetPermissionCallBack.onSuccess(curRequestPermissions);

        } else {
            // A critical request reports its failure through onCriticalPermissionFail instead of
            // onFail.
            if(isCriticalFlag){
                requestingFlag = false;
                curGetPermissionCallBack.onCriticalPermissionFail(curRequestPermissions);
            }else{
                requestingFlag = false;
                curGetPermissionCallBack.onFail(curRequestPermissions);
            }
        }
    }
    private void initNoticeMessage(){

    }
}
