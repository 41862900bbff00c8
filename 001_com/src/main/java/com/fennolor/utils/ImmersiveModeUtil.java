/*
 * start applies the flags and installs a listener on the decor view that puts them back whenever
 * the fullscreen bit drops. onResume applies them again after the activity returns. Both paths set
 * the same flag set through apply.
 */
package com.fennolor.utils;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen sticky immersive mode for the game: system bars hidden, shown again by a swipe,
 * and hidden again whenever they come back.
 */
public class ImmersiveModeUtil {
    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void start(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        apply(decorView);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The fullscreen bit clears when the bars are shown, so the flags are set again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    apply(decorView);
                }
            }
        });
    }

    /**
     * Call this from the activity's onResume so the flags hold after the activity comes back.
     */
    public static void onResume(Activity activity) {
        apply(activity.getWindow().getDecorView());
    }

    private static void apply(View decorView) {
        decorView.setSystemUiVisibility(FLAGS);
    }
}
