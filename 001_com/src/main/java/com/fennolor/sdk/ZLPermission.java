/*
 * Asks for one runtime permission at a time and keeps the request in a static pending slot. The
 * host calls the static OnRequestPermissionsResult when the system answers, and that method finds
 * the request there. GetPermission returns at once when the permission is held; otherwise it shows
 * the first dialog, whose confirm button makes the system request, or it requests directly. After
 * a refusal, the result handler picks the retry or settings dialog depending on whether Android
 * still lets the app ask. Pending is kept only while another answer can still arrive.
 */
package com.fennolor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Runtime permissions for the game. With isNativeReq the player sees Android dialogs with the
 * game's texts: set 1 before the first request, set 2 after a refusal (asks again), set 3 after
 * a refusal for good (opens the app's settings). Without it only the system prompt is shown.
 */
public class ZLPermission {
    /**
     * Passed to requestPermissions; OnRequestPermissionsResult does not look at the code, it only
     * reads the pending request.
     */
    public static final int REQUEST_CODE = 10086;

    /** The request waiting for its result. */
    private static ZLPermission pending;

    private final Activity activity;
    /**
     * These fields describe the current request; GetPermission sets them and
     * OnRequestPermissionsResult reads them back through pending.
     */
    private boolean isNativeReq;
    private String permission;
    /**
     * Indexed by stage: 0 is shown before asking, 1 after a plain refusal, and 2 after a refusal
     * for good.
     */
    private List<AlterDialogStr> dialogs;

    public static class AlterDialogStr {
        final String title;
        final String content;
        final String confirmButtonStr;
        final String cancelButtonStr;

        public AlterDialogStr(String title, String content, String confirmButtonStr, String cancelButtonStr) {
            this.title = title;
            this.content = content;
            this.confirmButtonStr = confirmButtonStr;
            this.cancelButtonStr = cancelButtonStr;
        }
    }

    public ZLPermission(Activity a) {
        this.activity = a;
    }

    public boolean CheckSelfPermission(String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean ShouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** 0 when the permission is held already, 1 when it is being asked for. */
    public int GetPermission(boolean isNativeReq, String permission, List<AlterDialogStr> dialogs) {
        if (CheckSelfPermission(permission)) {
            return 0;
        }
        // Set before any dialog or request, because the result may arrive later and is handled
        // only through these fields.
        this.isNativeReq = isNativeReq;
        this.permission = permission;
        this.dialogs = dialogs;
        // A newer call replaces pending, so only the latest request gets the follow-up dialogs.
        pending = this;
        if (isNativeReq) {
            // The cancel button just closes this dialog, so no system request is made and pending
            // stays set.
            showDialog(dialogs.get(0), false);
        } else {
            request();
        }
        return 1;
    }

    private void request() {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /**
     * toSettings decides what confirm does: true opens the app's settings page, false repeats the
     * system request.
     */
    private void showDialog(AlterDialogStr str, final boolean toSettings) {
        new AlertDialog.Builder(activity).setTitle(str.title).setMessage(str.content)
                .setPositiveButton(str.confirmButtonStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (toSettings) {
                            GetAppDetailSettingIntent();
                        } else {
                            request();
                        }
                    }
                })
                .setNegativeButton(str.cancelButtonStr, null).show();
    }

    public void GetAppDetailSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" Uri with this app's name opens its own details page, where the player can
        // grant the permission by hand.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * With isNativeReq, the given texts are shown first and settings open only on confirm; without
     * it, settings open at once.
     */
    public void ShowAppDetailSettingAlterDialog(boolean isNativeReq, String permission, String title, String content, String confirmBtn, String cancelBtn) {
        if (isNativeReq) {
            showDialog(new AlterDialogStr(title, content, confirmBtn, cancelBtn), true);
        } else {
            GetAppDetailSettingIntent();
        }
    }

    /** The answer to the pending request: a refusal shows dialog set 2 or 3 (isNativeReq only). */
    public static void OnRequestPermissionsResult() {
        ZLPermission req = pending;
        // A granted permission, or no pending request, ends the flow with nothing shown.
        if (req == null || req.CheckSelfPermission(req.permission)) {
            pending = null;
            return;
        }
        if (req.isNativeReq) {
            // For example, after a first refusal the rationale is true, so dialog 1 offers a new
            // request; after "don't ask again" it is false, so dialog 2 leads to settings.
            boolean again = req.ShouldShowRequestPermissionRationale(req.permission);
            req.showDialog(req.dialogs.get(again ? 1 : 2), !again);
        }
        // Pending survives only in the native retry case, because dialog 1's confirm makes another
        // request whose answer comes back here.
        if (!req.isNativeReq || !req.ShouldShowRequestPermissionRationale(req.permission)) {
            pending = null;
        }
    }
}
