/*
 * Builds a modal alert whose title, message and two button labels are looked up by name in the
 * host app's string resources, so the dialog needs no R class of its own. The yes and no buttons
 * forward to listeners set after construction; either may be left unset, and then that button only
 * closes the dialog.
 */
package com.seldenia.push.floatview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the user to turn the app's notifications on: yes opens the settings, no keeps them off. Its
 * texts are the host app's strings zl_notification_dialog_title, _content, _yes and _no.
 */
public class ZLNotificationDialog extends AlertDialog {
    private OnYesClickListener onYesClickListener;
    private OnNoClickListener onNoClickListener;

    public interface OnYesClickListener {
        void onYesClick();
    }

    public interface OnNoClickListener {
        void onNoClick();
    }

    public ZLNotificationDialog(Activity activity) {
        super(activity);
        setTitle(text(activity, "zl_notification_dialog_title"));
        setMessage(text(activity, "zl_notification_dialog_content"));
        // Not cancelable, so back and taps outside do nothing; the only way out is one of the two
        // buttons.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, text(activity, "zl_notification_dialog_yes"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onYesClickListener != null) {
                    onYesClickListener.onYesClick();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, text(activity, "zl_notification_dialog_no"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onNoClickListener != null) {
                    onNoClickListener.onNoClick();
                }
            }
        });
    }

    /**
     * Resolves a string by resource name in the activity's package; an unknown name yields id 0,
     * and getString then throws.
     */
    private static String text(Activity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    public void setOnYesClickListener(OnYesClickListener listener) {
        onYesClickListener = listener;
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        onNoClickListener = listener;
    }
}
