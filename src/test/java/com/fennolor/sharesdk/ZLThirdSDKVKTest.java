/*
 * Runs VK share and VK login through ZLThirdParty with the real VK SDK inside Robolectric, driving
 * VK's own dialog and login activity by hand. Share shows VK's dialog via the main looper. Login
 * starts VKServiceActivity for result, and the test builds that activity itself, lets it finish,
 * and passes its result code and intent back to ZLThirdParty.onActivityResult. Each test relies on
 * setUp calling init for 1006 first, and all callbacks land in one shared list.
 */
package com.fennolor.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.dialogs.VKOpenAuthDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** VK through ZLThirdParty, with the real VK SDK (no network here). */
@RunWith(RobolectricTestRunner.class)
public class ZLThirdSDKVKTest {
    private Activity activity;
    /**
     * Callbacks of every kind append here, so a stray init failure would shift the indexes the
     * tests assert on.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ZLThirdParty outlives one test's application: VK starts again in this one
        ZLThirdParty.getInstance().init(activity, 1006, new ZLThirdSDKInitCallBack() {
            public void onSuccess(String msg) { }
            // Only a failure is recorded, so a working init leaves the list empty and the first
            // answer of a test lands at index 0.
            public void onFailed(String msg) { got.add("init failed " + msg); }
        });
    }

    @Test
    public void shareShowsVksDialogAndItsCancelEndsInTheCallback() {
        ZLThirdSDKVKShareInfo info = new ZLThirdSDKVKShareInfo.Builder().setActivityContent(activity)
                .setTitle("Burger").setDecription("Play with me").setUrl("https://game.example/invite")
                .setImagepath("https://cdn.example/i.png").create();
        ZLThirdParty.getInstance().share(activity, info, new ZLThirdSDKShareCallback() {
            public void onSuccess(String msg) { got.add("ok"); }
            public void onFailed(String msg) { got.add("failed " + msg); }
            public void onCancel() { got.add("cancel"); }
        });
        // The dialog is shown through the main looper, so the looper must be idled before
        // getLatestDialog can see it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Play with me", ((TextView) dialog.findViewById(com.vk.sdk.R.id.shareText)).getText().toString());
        // Backing out of VK's dialog is what turns into onCancel; idling again lets that answer
        // reach the callback, which is read as the last entry.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", got.get(got.size() - 1));
    }

    private ZLThirdSDKLoginCallback loginCallback() {
        return new ZLThirdSDKLoginCallback() {
            // The first two arguments are read as the VK user id and the access token, so the
            // token login below prints "ok 42 vk-token".
            public void onSuccess(String id, String token, String extra, String msg) { got.add("ok " + id + " " + token); }
            public void onFailed(String msg) { got.add("failed " + msg); }
            public void onCancel() { got.add("cancel"); }
        };
    }

    /** Logs in through VK's login screen; its answer comes back through ZLThirdParty.onActivityResult. */
    private VKServiceActivity loginScreen() {
        ZLThirdParty.getInstance().login(activity, 1006, loginCallback());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not launch the started intent by itself, so the login screen is built
        // from that intent here.
        return Robolectric.buildActivity(VKServiceActivity.class, started.intent).setup().get();
    }

    private void answer(VKServiceActivity screen) {
        // Idling lets the login screen finish; its result code and intent are then read from the
        // shadow and handed over with VK's authorization outer code as the request code.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        ShadowActivity shown = shadowOf(screen);
        ZLThirdParty.getInstance().onActivityResult(activity, VKServiceActivity.VKServiceType.Authorization.getOuterCode(),
                shown.getResultCode(), shown.getResultIntent());
    }

    @Test
    public void loginScreenBackOutCancelsAndItsTokenLogsInUntilLogout() {
        VKServiceActivity screen = loginScreen();
        // The login screen opens VK's web auth dialog, which stays open until it is backed out.
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth.isShowing());
        // Backing out makes the login screen finish without a token, which ZLThirdParty reports as
        // onCancel.
        auth.onBackPressed();
        answer(screen);
        assertEquals("[cancel]", got.toString());

        // what the login screen's web page hands on when VK redirects with a token
        screen = loginScreen();
        // onActivityResultPublic injects the answer VK's auth dialog passes on, so the screen
        // treats it as a successful authorization for user 42.
        screen.onActivityResultPublic(VKServiceActivity.VKServiceType.Authorization.getOuterCode(), Activity.RESULT_OK,
                new Intent().putExtra(VKOpenAuthDialog.VK_EXTRA_TOKEN_DATA, "access_token=vk-token&user_id=42&expires_in=0"));
        answer(screen);
        assertEquals("ok 42 vk-token", got.get(1));
        // Success also leaves VK's own SDK state logged in, not only the callback.
        assertTrue(VKSdk.isLoggedIn());

        ZLThirdParty.getInstance().logout(activity, 1006, new ZLThirdSDKLogoutCallback() {
            public void onSuccess(String msg) { got.add("logout"); }
            public void onFailed(String msg) { got.add("logout failed " + msg); }
        });
        // Logout answers at once and clears VK's logged-in state as well.
        assertEquals("logout", got.get(2));
        assertFalse(VKSdk.isLoggedIn());
    }
}
