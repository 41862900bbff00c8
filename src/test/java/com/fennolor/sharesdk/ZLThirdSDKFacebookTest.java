/*
 * Robolectric tests of ZLThirdParty's platform 1004 against the Facebook SDK's own classes, with
 * no network. setUp initialises the platform, waits for it, then clears the answer log, so each
 * test sees only the callbacks from its own calls. Screens the SDK opens are either run as real
 * activities or answered by passing a result straight to ZLThirdParty.onActivityResult. Callbacks
 * are recorded in got as short strings.
 */
package com.fennolor.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.facebook.share.model.ShareLinkContent;
import com.seldenia.example.Start;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Facebook through ZLThirdParty, with the real Facebook SDK (no network here). */
@RunWith(RobolectricTestRunner.class)
public class ZLThirdSDKFacebookTest {
    private Activity activity;
    /**
     * Every callback in this class appends here in order, which lets tests check both the count
     * and the sequence.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Start.noGooglePlayServices();
        ZLThirdParty.getInstance().init(activity, 1004, new ZLThirdSDKInitCallBack() {
            public void onSuccess(String msg) { got.add("init " + msg); }
            public void onFailed(String msg) { got.add("init failed " + msg); }
        });
        // Init finishes later, so this polls every 50 ms for up to 200 rounds, about ten seconds,
        // and the next line fails if the platform is still not ready.
        for (int i = 0; i < 200 && !ZLThirdParty.getInstance().isInitted(1004); i++) {
            Thread.sleep(50);
        }
        assertTrue(ZLThirdParty.getInstance().isInitted(1004));
        // Init answers are dropped so that tests count only their own callbacks.
        got.clear();
    }

    private ZLThirdSDKLoginCallback loginCallback() {
        // Each outcome is recorded: success with the user id, failure with the message, and cancel
        // as a bare word.
        return new ZLThirdSDKLoginCallback() {
            public void onSuccess(String id, String token, String extra, String msg) { got.add("ok " + id); }
            public void onFailed(String msg) { got.add("failed " + msg); }
            public void onCancel() { got.add("cancel"); }
        };
    }

    /** The login screen's result comes back through ZLThirdParty.onActivityResult. */
    private void answerLogin(int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The intent has to name FacebookActivity, so a test fails here if login opened something
        // else.
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        ZLThirdParty.getInstance().onActivityResult(activity, started.requestCode, resultCode, null);
    }

    /** Facebook's login screen shows (its own resources packed with the app's); backing out is a cancel. */
    @Test
    public void loginCancelAndErrorEndInTheCallbacks() {
        // The first login runs Facebook's real screen from the started intent; the calling
        // activity is set so the screen sees a caller, as it would when started for result.
        ZLThirdParty.getInstance().login(activity, 1004, loginCallback());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> screen = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        shadowOf(screen.get()).setCallingActivity(activity.getComponentName());
        screen.setup();
        assertTrue(screen.get().findViewById(com.facebook.common.R.id.com_facebook_fragment_container).isShown());
        // Backing out leaves a result code and intent on the screen; these are handed to
        // ZLThirdParty as the login's result and end in onCancel.
        screen.get().onBackPressed();
        ShadowActivity shown = shadowOf(screen.get());
        ZLThirdParty.getInstance().onActivityResult(activity, started.requestCode, shown.getResultCode(), shown.getResultIntent());
        ZLThirdParty.getInstance().login(activity, 1004, loginCallback());
        // A second login answered with RESULT_OK and no data fails with the Facebook SDK's
        // "Unexpected call" message instead of succeeding.
        answerLogin(Activity.RESULT_OK);

        // Exactly two callbacks arrive, one per login, in the order the logins ran.
        assertEquals(2, got.size());
        assertEquals("cancel", got.get(0));
        assertTrue(got.get(1), got.get(1).startsWith("failed Unexpected call to LoginManager.onActivityResult"));
    }

    @Test
    public void userInfoWithoutLoginSendsNothingAndInviteAnswersStateMinusOne() {
        final List<HashMap<String, String>> answers = new ArrayList<>();
        ZLThirdSDKCustomActionCallback cb = new ZLThirdSDKCustomActionCallback() {
            public void onCustomActionCallback(HashMap<String, String> params) { answers.add(params); }
        };
        HashMap<String, String> fields = new HashMap<>();
        fields.put("fields", "id,name");
        // The user-info request and the invite are sent together, and the main looper is idled so
        // that any posted answers arrive before the count.
        ZLThirdParty.getInstance().customAction(activity, 1004, "requestFacebookUserInfo", fields, cb);
        ZLThirdParty.getInstance().customAction(activity, 1004, "invite", new HashMap<String, String>(), cb);
        shadowOf(Looper.getMainLooper()).idle();

        // without a login the user info request is not made and no answer comes
        assertEquals(1, answers.size());
        // The one answer comes from the invite: state "-1" with an errorMessage entry.
        assertEquals("-1", answers.get(0).get("state"));
        assertTrue(answers.get(0).containsKey("errorMessage"));
    }

    @Test
    public void linkShareOpensTheFeedDialogWithTheTargetUrl() {
        // The builder collects title, description, image URL and target URL, and getContent yields
        // a ShareLinkContent.
        ZLThirdSDKFacebookShareInfo info = new ZLThirdSDKFacebookShareInfo.Builder().setActivityContent(activity)
                .setTitle("Burger").setDescription("Play with me").setImageuri("https://cdn.example/i.png")
                .setTargeturl("https://game.example/invite").create();
        // this SDK release keeps the link only (its title, description and image setters are no-ops)
        ShareLinkContent content = (ShareLinkContent) info.getContent();
        assertEquals(Uri.parse("https://game.example/invite"), content.getContentUrl());

        // Share starts the Facebook screen for result; since no result is handed back, none of the
        // share callbacks run.
        ZLThirdParty.getInstance().share(activity, info, new ZLThirdSDKShareCallback() {
            public void onSuccess(String msg) { got.add("ok"); }
            public void onFailed(String msg) { got.add("failed " + msg); }
            public void onCancel() { got.add("cancel"); }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Bundle args = started.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        // The protocol arguments ask for the "feed" action, with the target URL as the link.
        assertEquals("feed", args.getString("action"));
        assertEquals("https://game.example/invite", args.getBundle("params").getString("link"));
        assertEquals("100000000000001", started.intent.getStringExtra("com.facebook.platform.extra.APPLICATION_ID"));
        assertTrue(got.isEmpty());
    }
}
