package com.fennolor.sdk.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.ZLPermissionUtils;
import com.fennolor.sharesdk.ZLThirdParty;
import com.seldenia.example.Start;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test helper: the SDK's static state reset between tests, and waiting for background requests.
 */
final class SdkTestState {

    private SdkTestState() {
    }

    /** The SDK keeps its state in statics, which outlive one test's application. */
    static void reset() throws Exception {
        Start.noGooglePlayServices();
        FennoLorSDK.sdk_getsign_flag = false;
        FennoLorSDK.is_get_show_plat = false;
        FennoLorSDK.sMainThreadHandler = null;
        FennoLorSDK.mListener = null;
        FennoLorSDK.setSDKStandAlone(false);
        FennoLorSDK.mContext = null;
        FennoLorSDK._mAccountInfo = null;
        FennoLorSDK._curPayInfo = null;
        FennoLorSDK.is_first_guest_login = false;
        setStatic(DeviceUtil.class, "SAVE_UNIQUEID", "");
        setStatic(DeviceUtil.class, "mCurActivity", null);
        setStatic(ZLPermissionUtils.class, "instance", null);
        setStatic(ZLPermissionUtils.class, "mActivity", null);
        setStatic(ZLThirdParty.class, "sInstance", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Waits for the listener's events ("code message") to hold code; returns its message. */
    static String awaitCode(List<String> events, int code, Supplier<String> state) {
        String[] msg = new String[1];
        await(() -> {
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(code + " ")) {
                        msg[0] = e.substring(e.indexOf(' ') + 1);
                        return true;
                    }
                }
            }
            return false;
        }, state);
        return msg[0];
    }

    /** Idles the main looper until done holds; after 15 s fails with what state tells. */
    static void await(BooleanSupplier done, Supplier<String> state) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; " + state.get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
