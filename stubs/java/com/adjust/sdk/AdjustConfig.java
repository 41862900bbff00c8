// Stand-in for the Adjust attribution SDK (an outside service, not served by a registry): it keeps
// what it is given and answers from it; nothing leaves the machine.
package com.adjust.sdk;

import android.content.Context;

/** What the app configures; Adjust reads it back. */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    long[] appSecret;
    boolean sendInBackground;
    OnAttributionChangedListener attributionChanged;
    OnEventTrackingSucceededListener eventSucceeded;
    OnEventTrackingFailedListener eventFailed;
    OnSessionTrackingSucceededListener sessionSucceeded;
    OnSessionTrackingFailedListener sessionFailed;
    OnDeeplinkResponseListener deeplinkResponse;

    /**
     * Adjust's own AdjustConfig checks the app token and environment and logs errors for bad ones;
     * this stub stores whatever it is given, so an invalid config is never flagged.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener l) {
        attributionChanged = l;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) {
        eventSucceeded = l;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) {
        eventFailed = l;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) {
        sessionSucceeded = l;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) {
        sessionFailed = l;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener l) {
        deeplinkResponse = l;
    }

    @Override
    public String toString() {
        return "AdjustConfig " + appToken + " " + environment + (appSecret != null ? " with app secret" : "");
    }
}
