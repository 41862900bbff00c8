/*
 * The button is added to the activity's window manager at construction and stays until
 * removeAllWindow detaches it and clears the field. Its tap calls FennoLorSDK.startUserCenter. A
 * second removeAllWindow call does nothing.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * Floating account button over the game, opening the user center; removeAllWindow takes it away.
 */
public class FloatViewController {

    private final WindowManager windowManager;
    private View floatView;

    public FloatViewController(Activity activity) {
        windowManager = activity.getWindowManager();
        floatView = activity.getLayoutInflater().inflate(
                activity.getResources().getIdentifier("zl_sdk_float_layout", "layout", activity.getPackageName()), null);
        floatView.findViewById(activity.getResources().getIdentifier("zl_sdk_float_btn", "id", activity.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FennoLorSDK.startUserCenter();
                    }
                });
        // Wraps its content in an application window. FLAG_NOT_FOCUSABLE lets key input keep going
        // to the game's window below, and TRANSLUCENT keeps the transparent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the top-start corner, which is top-left in left-to-right layouts.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(floatView, params);
    }

    public void removeAllWindow() {
        // The null check and reset limit removeView to once per added view.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}
