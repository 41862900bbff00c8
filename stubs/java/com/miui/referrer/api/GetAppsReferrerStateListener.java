/*
 * Stand-in for the listener type of Xiaomi's GetApps install-referrer library, which no package
 * registry serves. AppsFlyer uses that library only when its client class is present; this device
 * has no such client, so AppsFlyer skips it as on a device without the library. The type alone is
 * here because the JVM's verifier, unlike Android's, loads it as soon as AppsFlyer's referrer code
 * is loaded.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
