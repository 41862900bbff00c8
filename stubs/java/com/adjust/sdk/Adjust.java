// Stand-in for the Adjust attribution SDK (an outside service, not served by a registry): it keeps
// what it is given and answers from it; nothing leaves the machine.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Tracks events for the config given to onCreate: while enabled and online each event is
 * reported to the config's success listener at once; offline events wait until online again;
 * disabled (or before onCreate) events are reported to the failure listener. The adid is made
 * at onCreate and dropped by gdprForgetMe.
 */
public class Adjust {
    private static AdjustConfig config;
    private static String adid;
    private static boolean enabled = true;
    private static boolean offline = false;
    private static boolean resumed = false;
    private static final List<AdjustEvent> waiting = new ArrayList<>();

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        enabled = true;
        adid = UUID.randomUUID().toString().replace("-", "");
        if (config.sessionSucceeded != null) {
            config.sessionSucceeded.onFinishedSessionTrackingSucceeded(new AdjustSessionSuccess(adid));
        }
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null || !enabled) {
            if (config != null && config.eventFailed != null) {
                config.eventFailed.onFinishedEventTrackingFailed(new AdjustEventFailure(event, "sdk disabled"));
            }
            return;
        }
        if (offline) {
            waiting.add(event);
            return;
        }
        if (config.eventSucceeded != null) {
            config.eventSucceeded.onFinishedEventTrackingSucceeded(new AdjustEventSuccess(event, adid));
        }
    }

    public static synchronized void setOfflineMode(boolean enabledOffline) {
        offline = enabledOffline;
        if (!offline) {
            List<AdjustEvent> events = new ArrayList<>(waiting);
            waiting.clear();
            for (AdjustEvent event : events) {
                trackEvent(event);
            }
        }
    }

    public static synchronized void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static synchronized String getAdid() {
        return config == null ? null : adid;
    }

    public static synchronized void gdprForgetMe(Context context) {
        enabled = false;
        adid = null;
        waiting.clear();
    }

    /** Reads the Google advertising id on a background thread; null when Play services has none. */
    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Throwable e) {
                    id = null;
                }
                final String googleAdId = id;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
                    }
                });
            }
        }).start();
    }
}
