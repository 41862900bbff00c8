package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

/**
 * One timer on the main thread: onStartTimer after delay seconds, onPerTimeChange each second
 * after that, onStopTimer when duration more seconds have passed or stopTimer is called. Starting
 * a timer first stops the running one.
 */
public class TimerUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ZLTimeCallbackListener current = null;
    private static Runnable tick = null;

    public static synchronized void startTimer(float delay, final float duration, final ZLTimeCallbackListener cb) {
        stopTimer();
        current = cb;
        final long start = SystemClock.uptimeMillis() + (long) (delay * 1000);
        tick = new Runnable() {
            private boolean started = false;

            @Override
            public void run() {
                synchronized (TimerUtil.class) {
                    if (current != cb) {
                        return;
                    }
                    if (!started) {
                        started = true;
                        cb.onStartTimer();
                    } else {
                        cb.onPerTimeChange();
                    }
                    long left = start + (long) (duration * 1000) - SystemClock.uptimeMillis();
                    if (left <= 0) {
                        stopTimer();
                    } else {
                        handler.postDelayed(this, Math.min(1000, left));
                    }
                }
            }
        };
        handler.postDelayed(tick, (long) (delay * 1000));
    }

    /**
     * Ends the running timer now, calling its onStopTimer.
     */
    public static synchronized void stopTimer() {
        ZLTimeCallbackListener cb = current;
        if (cb == null) {
            return;
        }
        handler.removeCallbacks(tick);
        current = null;
        tick = null;
        cb.onStopTimer();
    }
}
