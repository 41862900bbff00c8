/*
 * Checks the JavaClass bridge against Robolectric shadows. The tests set up a sticky battery
 * broadcast and ConnectivityManager states, then read the bridge's getters. They expect network
 * type codes 1 for wifi, -1 for an NR mobile network, -3 with no active network and -4 for a
 * disconnected one.
 */
package org.example.ScriptBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JavaClassTest {

    @Test
    public void readsDeviceInfoAndSetsBrightnessOnTheUiThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57);
        // Sent sticky on the application context, so the battery intent is still held when the
        // bridge reads the level later.
        activity.getApplicationContext().sendStickyBroadcast(battery);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        JavaClass bridge = new JavaClass(activity);
        // The test expects the brightness to be readable at once, without idling the looper.
        bridge.setBrightness(0.25f);

        assertEquals(57, bridge.getBatteryLevel());
        assertEquals(0.25f, bridge.getBrightness(), 0.0001f);
        assertTrue(bridge.getIsWifi());
        assertEquals(1, bridge.getNetWorkType());

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes a subtype number but no subtype name, so the name is
        // written into the NetworkInfo field directly.
        ReflectionHelpers.setField(mobile, "mSubtypeName", "NR");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Swapping the shadow's active network changes what the same bridge reports, so the bridge
        // reads the network on each call rather than once at construction.
        assertFalse(bridge.getIsWifi());
        assertEquals(-1, bridge.getNetWorkType());
    }

    @Test
    public void reportsNoNetworkAndDisconnectedCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        JavaClass bridge = new JavaClass(activity);

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-3, bridge.getNetWorkType());

        shadowOf(cm).setBackgroundDataSetting(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-4, bridge.getNetWorkType());
    }
}
