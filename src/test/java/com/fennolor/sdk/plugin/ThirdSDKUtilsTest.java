/*
 * Robolectric tests that drive third-party login, account binding, sharing and Facebook event
 * logging through FennoLorSDK and ThirdSDKUtils, either in standalone mode or against the server
 * AccountServer starts. Every SDK answer, from the init listener or the login callback, is turned
 * into a string and added to one SdkEvents log. Tests await that log by prefix, and await returns
 * the text after the prefix, as the assertions rely on. A platform's login screen is never run:
 * the test takes the intent the SDK started for result and hands a chosen result back through
 * FennoLorSDK.handleActivityResult. Each test starts from a new activity after the SDK state and
 * the FileProvider cache are cleared.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.server.AccountServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Platform routing, third-party login and logout, share and Facebook app events through ZLThirdParty as FennoLorSDK calls it. */
@RunWith(RobolectricTestRunner.class)
public class ThirdSDKUtilsTest {
    /**
     * Started once, when the class loads, and shared by every test; server-mode init passes this
     * same address in both server lists.
     */
    private static final String SERVER = AccountServer.start();
    private final SdkEvents events = new SdkEvents();
    /**
     * Flattens each init or account answer to "code message", the form the tests await, for
     * example "10000 " after server init.
     */
    private final ZLCallbackListener listener = (code, msg) -> events.add(code + " " + msg);
    private Activity activity;

    /**
     * The order matters: the FileProvider cache and the SDK state are cleared before the activity
     * is built, so nothing from an earlier test's activity or folders carries over, and
     * permissions are then granted on the new application.
     */
    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has new app folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, hence setAccessible here and a get with a null
        // receiver.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        SdkTestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The platform's login screen answers through FennoLorSDK.handleActivityResult. */
    private Intent answer(int resultCode, Intent data) {
        // Takes, and so removes, the next intent started for result, so each call answers one
        // screen; if no screen has been started yet, started is null and the next line throws,
        // which is why the Facebook login below peeks first.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FennoLorSDK.handleActivityResult(started.requestCode, resultCode, data);
        // The started intent is returned so a test can check which screen was asked for, such as
        // the Twitter AUTHORIZE action.
        return started.intent;
    }

    /**
     * Builds the result the Twitter screen would give, with the token under "tk" and the secret
     * under "ts"; in standalone login these come back as thirdUserId and thirdToken.
     */
    private static Intent twitterSession(String token, String secret) {
        return new Intent().putExtra("tk", token).putExtra("ts", secret);
    }

    /**
     * Success records the whole result map as JSON after "ok ", so a test can read single fields
     * back; failure records the platform and the message after "fail ".
     */
    private final ZLThirdLoginCallBack thirdCallBack = new ZLThirdLoginCallBack() {
        public void onSuccess(HashMap<String, String> r) { events.add("ok " + new JSONObject(r)); }
        public void onFail(String platform, String msg) { events.add("fail " + platform + " " + msg); }
    };

    @Test
    public void standAloneLoginReturnsThePlatformIdsAndCancelEndsInOnFail() throws Exception {
        FennoLorSDK.setSDKStandAlone(true);
        FennoLorSDK.initSDKsa(activity, listener, (state, a, b) -> { });
        FennoLorSDK.loginThirdPlatform("twitter", thirdCallBack);
        assertEquals("com.twitter.sdk.android.AUTHORIZE", answer(Activity.RESULT_OK, twitterSession("tw-tok", "tw-sec")).getAction());
        JSONObject ok = new JSONObject(events.await("ok "));
        assertEquals("tw-tok", ok.optString("thirdUserId"));
        assertEquals("tw-sec", ok.optString("thirdToken"));
        // optString also gives "" for a missing key, so these two checks hold whether extra and
        // msg are absent or empty.
        assertEquals("", ok.optString("extra"));
        assertEquals("", ok.optString("msg"));

        FennoLorSDK.loginThirdPlatform("facebook", thirdCallBack);
        // The Facebook login screen may not be started by the time loginThirdPlatform returns, so
        // the test waits until a started-for-result intent is there; peek leaves it in place for
        // answer to take.
        events.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        answer(Activity.RESULT_CANCELED, null);
        // The fail event holds "facebook" and then the message, so the text after "fail " reads as
        // one sentence.
        assertEquals("facebook user cancel login!", events.await("fail "));

        com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback action = new com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback() {
            public void onCustomActionCallback(HashMap<String, String> r) { events.add("action " + r.get("state")); }
        };
        // A Facebook invite returns null at once and answers through the callback with state "-1".
        assertNull(ThirdSDKUtils.customAction(activity, "facebook", "invite", new HashMap<String, String>(), action));
        assertEquals("-1", events.await("action "));
        // A platform the SDK does not know gives no callback; has looks only at the events
        // recorded so far, right after the call.
        ThirdSDKUtils.customAction(activity, "myspace", "invite", new HashMap<String, String>(), action);
        assertFalse(events.has(e -> e.startsWith("action ")));
    }

    @Test
    public void serverModeLogsInAndBindsThroughTheAccountServer() throws Exception {
        // In server mode, appId and appKey come from AccountServer and the same address goes in
        // both lists; the test waits for the 10000 answer before it tries any login.
        FennoLorSDK.init(activity, listener, AccountServer.appId(), AccountServer.appKey(),
                new ArrayList<>(Arrays.asList(SERVER)), new ArrayList<>(Arrays.asList(SERVER)));
        events.await("10000 ");
        FennoLorSDK.loginThirdPlatform("twitter", thirdCallBack);
        answer(Activity.RESULT_OK, twitterSession("tw-login", "tw-secret"));
        // The "0" answer's message is JSON whose accountinfo field is itself a JSON string, hence
        // the second parse; this Twitter login yields usertype "14".
        JSONObject account = new JSONObject(new JSONObject(events.await("0 ")).getString("accountinfo"));
        assertEquals("14", account.getString("usertype"));

        // The bind flag, together with the saved userid and token of the account just logged in,
        // makes the next Twitter login bind onto that account, as the checks below show.
        FennoLorSDK.is_bind_account_flag = true;
        FennoLorSDK.saveBindAccountOpenid = account.getString("userid");
        FennoLorSDK.saveBindAccountToken = account.getString("token");
        // ThirdSDKUtils.thirdLogin is called directly, without the ZLThirdLoginCallBack, and is
        // answered with a new Twitter session, "tw-second".
        ThirdSDKUtils.thirdLogin(activity, "twitter");
        answer(Activity.RESULT_OK, twitterSession("tw-second", "tw-secret2"));
        // The bind ends by clearing the flag and reports code 13 with the platform and the
        // third-party id joined as "twitter_tw-second". It leaves the saved bind token empty.
        events.await(() -> !FennoLorSDK.is_bind_account_flag);
        events.await(() -> events.has(e -> e.startsWith("13 ") && e.contains("twitter_tw-second")));
        assertEquals("", FennoLorSDK.saveBindAccountToken);
    }

    /**
     * Runs standalone init and waits until ZLThirdParty reports platform 1004 initialised, which
     * the share and event tests need before they call it.
     */
    private void standAloneInitWithFacebook() {
        FennoLorSDK.setSDKStandAlone(true);
        FennoLorSDK.initSDKsa(activity, listener, (state, a, b) -> { });
        events.await(() -> com.fennolor.sharesdk.ZLThirdParty.getInstance().isInitted(1004));
    }

    @Test
    public void shareGoesToEachPlatformWithTheContentTypesTheCodeNames() throws Exception {
        standAloneInitWithFacebook();
        // A three-byte file in the app cache is enough, since only its path and the content URI
        // built for it are checked.
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[] {1, 2, 3});
        }
        HashMap<String, String> tw = new HashMap<>();
        tw.put("imagePath", png.getPath());
        tw.put("description", "come play");
        FennoLorSDK.shareGameAppWithType(tw, "twitter", 3008);
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does, so the
        // send intent is unwrapped before its extras are read.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come play", send.getStringExtra(Intent.EXTRA_TEXT));
        // With type 3008 the image goes as a FileProvider content URI: the cache file appears
        // under the "medias" root of the com.seldenia.burger.fileprovider authority.
        assertEquals(Uri.parse("content://com.seldenia.burger.fileprovider/medias/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The same map with type 3000 sends text only, with a plain-text type and no stream.
        FennoLorSDK.shareGameAppWithType(tw, "twitter", 3000);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        HashMap<String, String> fb = new HashMap<>();
        fb.put("imageUrl", "https://cdn.example/i.png");
        fb.put("title", "Burger");
        fb.put("description", "Play with me");
        fb.put("targetUrl", "https://game.example/invite");
        // A Facebook link share starts the Facebook feed screen, and its protocol arguments carry
        // targetUrl as the link.
        FennoLorSDK.shareGameAppWithType(fb, "facebook", 3000);
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://game.example/invite", feed.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));

        // VK shares through a dialog posted to the main looper, so the looper is idled before the
        // latest dialog is read; the dialog's link title shows the map's title.
        FennoLorSDK.shareGameAppWithType(fb, "vk", 3002);
        shadowOf(Looper.getMainLooper()).idle();
        TextView vkLink = ShadowDialog.getLatestDialog().findViewById(com.vk.sdk.R.id.linkTitle);
        assertEquals("Burger", vkLink.getText().toString());
    }

    @Test
    public void facebookEventsAreLoggedUnderTheirStandardNames() {
        standAloneInitWithFacebook();
        // Debug logging makes the Facebook SDK log each app event it creates; ShadowLog is cleared
        // next, so only this test's events are collected.
        FennoLorSDK.setFacebookLoggerDebug(true);
        ShadowLog.clear();
        HashMap<String, String> purchase = new HashMap<>();
        purchase.put("NumItems", "2");
        purchase.put("ContentId", "gems60");
        purchase.put("Currency", "EUR");
        purchase.put("PurchaseAmount", "4.99");
        // Known names are mapped. "Purchase" becomes fb_mobile_purchase, with ContentId and
        // Currency as fb_content_id and fb_currency, and "Achieve Level" becomes
        // fb_mobile_level_achieved with fb_level. "boss_beaten" has no mapping and is logged as it
        // is.
        FennoLorSDK.sendFacebookEvent("Purchase", purchase);
        HashMap<String, String> level = new HashMap<>();
        level.put("Level", "7");
        FennoLorSDK.sendFacebookEvent("Achieve Level", level);
        FennoLorSDK.sendFacebookEvent("boss_beaten", level);
        // The purchase helper logs currency USD with 1.5 as _valueToSum, and it accepts the null
        // third argument.
        FennoLorSDK.addLoggerWihtFaceBookPurchese(1.5f, "USD", null);

        // Only the "Created app event" lines are joined, one per line; each assertion passes that
        // text as its message, so a failure prints what was logged.
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Created app event")) {
                logged.append(item.msg).append('\n');
            }
        }
        String all = logged.toString();
        assertTrue(all, all.contains("\"_eventName\":\"fb_mobile_purchase\""));
        assertTrue(all, all.contains("\"fb_content_id\":\"gems60\"") && all.contains("\"fb_currency\":\"EUR\""));
        assertTrue(all, all.contains("\"_eventName\":\"fb_mobile_level_achieved\"") && all.contains("\"fb_level\":\"7\""));
        assertTrue(all, all.contains("\"_eventName\":\"boss_beaten\""));
        assertTrue(all, all.contains("\"fb_currency\":\"USD\"") && all.contains("\"_valueToSum\":1.5"));
    }
}
