package com.fennolor.sdk.http;

/**
 * Buttons of a custom-layout tip dialog.
 */
public interface ZLAlertCallbackListener {
    void onSure();

    void onCancel();
}
