/*
 * The countdown is a Runnable on the main-thread Handler that keeps its own count and reposts
 * itself every second. timer_running_flag is true from the start until that count reaches zero.
 */
package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Resend countdown on a button: disabled while counting, showing the seconds left with
 * countingText, then enabled again with finishText.
 */
public class ButtonTimerUtil {

    public static boolean timer_running_flag = false;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void startTimer(final TextView button, final int seconds, final String countingText, final String finishText) {
        timer_running_flag = true;
        button.setEnabled(false);
        // The first tick runs at once, so the full count shows before the first second passes.
        handler.post(new Runnable() {
            private int left = seconds;

            @Override
            public void run() {
                // A seconds value of 0 or less ends on the first tick, so the button is enabled
                // again at once.
                if (left <= 0) {
                    timer_running_flag = false;
                    button.setEnabled(true);
                    button.setText(finishText);
                    return;
                }
                // With countingText "%ds" and seconds 3, the button shows "3s", "2s", "1s", then
                // finishText after about 3 seconds. Without %d the text is appended: " s" gives "3
                // s".
                button.setText(countingText.contains("%d") ? String.format(countingText, left) : left + countingText);
                left--;
                handler.postDelayed(this, 1000);
            }
        });
    }
}
