package com.fennolor.sdk.http;

/**
 * Steps of a TimerUtil timer.
 */
public interface ZLTimeCallbackListener {
    void onStartTimer();

    void onPerTimeChange();

    void onStopTimer();
}
