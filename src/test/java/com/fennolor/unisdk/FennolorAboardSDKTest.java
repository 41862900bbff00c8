/*
 * Runs the aboard SDK adapter end to end inside a launched game activity. Tests call CInterface's
 * entry points with JSON strings and read what the SDK sends back to the game from the Output
 * rule, which keeps each message under a name such as UniSDK.onPay. Many answers arrive later from
 * worker threads, timers or the account server, so await and waitUntil let real time pass while
 * idling the main looper. launch builds the game activity through Start.launch before each test,
 * and unpaid resets StandInBilling afterwards so a paid state never leaks into the next test.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.billingclient.api.StandInBilling;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.server.AccountServer;
import com.google.firebase.inappmessaging.InAppMessages;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.seldenia.example.Output;
import com.seldenia.example.Start;
import com.seldenia.example.StartRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(StartRunner.class)
public class FennolorAboardSDKTest {
    /**
     * EXT opens an ext object but leaves it unclosed: each pay string appends its own fields and
     * ends with two braces, one closing ext and one the outer object.
     */
    private static final String EXT = "\"ext\":{\"productId\":\"com.seldenia.burger.gems60\",\"billId\":\"b1\",\"orderId\":\"o1\",\"oldProductId\":\"\"";
    /**
     * Output collects every message the SDK sends to the game; last and text read it back.
     */
    @Rule
    public Output output = new Output();

    private ActivityController<? extends Activity> controller;
    private Activity game;

    @Before
    public void launch() throws Exception {
        controller = Start.launch();
        game = controller.get();
        idle();
    }

    @After
    public void unpaid() {
        StandInBilling.setPaid(false);
        StandInBilling.reset();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper and lets no clock time pass, unlike
        // waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String call(String name, String json) {
        // customAction returns the synchronous answer; idling right after lets any message posted
        // to the main looper reach Output before the test looks.
        String result = CInterface.customAction(name, json);
        idle();
        return result;
    }

    private JSONObject last(String action) throws Exception {
        return output.last("UniSDK." + action);
    }

    private int count(String action) {
        // Counts calls by splitting the whole output on "UniSDK.<action>("; limit -1 keeps
        // trailing empty pieces, so a call at the very end still counts, e.g. text ending in two
        // such calls splits into 3 pieces, giving 2.
        return output.text().split("UniSDK." + action + "\\(", -1).length - 1;
    }

    private JSONObject await(String action) throws Exception {
        return await(action, 0);
    }

    /** Lets real time pass (server requests, timers, worker threads) until the game got one more such message. */
    private JSONObject await(String action, int seen) throws Exception {
        // seen is the count already observed, so await("onPay", 1) waits for a second onPay even
        // while one is already in the output.
        waitUntil(() -> count(action) > seen);
        return last(action);
    }

    /** Lets real time pass, running the main looper with it, until done holds (at most 10 s). */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms cap the wait at about 10 s; on timeout it returns quietly and leaves
        // the following assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Sleeping lets threads and servers make progress in real time, and idleFor moves the
            // looper clock by the same 50 ms so delayed main-thread tasks come due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private boolean logged(String tag, String text) {
        // Matches any log line under the tag that contains the text; tests use it where the SDK's
        // work shows up only in the log.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void initReadsTheChannelConfigAndReportsDeviceIdChanges() throws Exception {
        // init already ran during launch, so its result is read without a new call.
        assertEquals("0", last("onInit").getString("result"));
        assertEquals("zalmemex_sa", call("getChannelType", "{}"));
        assertEquals("1", call("getChannelId", "{}"));
        assertEquals("1", last("onGetChannelId").getString("channelId"));
        assertEquals("0", call("isInit", "{}"));
        assertEquals("0", last("onIsInit").getString("isInit"));
        // A repeated init sends a second onInit.
        CInterface.init(0, "");
        assertEquals(2, count("onInit"));

        // A device id change reaches the game as DaiZong.reSetDeviceId, with the new id as
        // curDeviceId and the cached one as cacheDeviceId.
        FennoLorSDK.changedSavedDeveiceId("dev-new", "dev-old");
        JSONObject changed = output.last("DaiZong.reSetDeviceId");
        assertEquals("dev-new", changed.getString("curDeviceId"));
        assertEquals("dev-old", changed.getString("cacheDeviceId"));
        // Null arguments to initSDKsa end in an onInit carrying "params error!" rather than an
        // exception.
        FennoLorSDK.initSDKsa(null, null, null);
        assertEquals("params error!", last("onInit").getString("msg"));
    }

    @Test
    public void guestLoginReachesTheGameAndABadAccountFails() throws Exception {
        // The login talks to the server whose URL AccountServer.start returns, using that server's
        // app key.
        call("guestQuickLogin", new JSONObject().put("svrUrl", AccountServer.start()).put("appKey", AccountServer.appKey()).toString());
        // The same wait as waitUntil, but each round also checks for a started activity so the
        // bind offer can be answered inside the loop.
        for (int i = 0; i < 200 && count("onLogin") == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent offer = shadowOf(game).getNextStartedActivity();
            if (offer != null) { // the first guest login offers to bind the guest account: play on as guest
                // The offered screen is built from its intent by class name, and its start button
                // is clicked to keep playing as guest.
                Activity bind = Robolectric.buildActivity(Class.forName(offer.getComponent().getClassName()).asSubclass(Activity.class), offer).setup().get();
                bind.findViewById(bind.getResources().getIdentifier("zl_sdk_guest_login_bind_start_btn", "id", bind.getPackageName())).performClick();
            }
        }
        JSONObject login = last("onLogin");
        assertEquals("0", login.getString("result"));
        assertTrue(login.getString("userId").endsWith("$fennolor"));
        assertTrue(login.getString("token").endsWith("$sdk$1.0$10001"));
        // Feeding the common listener an answer with an empty accountinfo object produces another
        // onLogin, this time with result 1.
        FennoLorSDK.getCommonLinstener().onResponse(0, "{\"accountinfo\":\"{}\"}");
        assertEquals("1", last("onLogin").getString("result"));
        CInterface.logout();
        assertEquals("0", last("onLogout").getString("result"));
    }

    @Test
    public void payGoesThroughGooglePlay() throws Exception {
        StandInBilling.setPaid(true);
        // With billing set to paid, a full request, with the product id at top level and
        // oldPurchaseToken inside ext, ends in onPay result 0.
        CInterface.pay("{\"orderId\":\"o1\",\"productId\":\"com.seldenia.burger.gems60\"," + EXT + ",\"oldPurchaseToken\":\"\"}}");
        assertEquals("0", await("onPay").getString("result"));
        // checkOwnPurchases reports the purchase above as another successful onPay, the second
        // one, hence await with 1 seen.
        call("checkOwnPurchases", "{}");
        assertEquals("0", await("onPay", 1).getString("result"));
        StandInBilling.setPaid(false);
        // Without the top-level productId and oldPurchaseToken the request is rejected straight
        // away: one idle is enough for "pay failed info" and the retry toast.
        CInterface.pay("{\"orderId\":\"o2\"," + EXT + "}}");
        idle();
        assertEquals("pay failed info", last("onPay").getString("msg"));
        assertEquals("pay params error,please try again!", ShadowToast.getTextOfLatestToast());
        // Three onPay messages came before, so this waits for the fourth; unpaid billing for
        // another product ends in "pay failed!".
        CInterface.pay("{\"orderId\":\"o3\"," + EXT.replace("gems60", "gems300") + ",\"oldPurchaseToken\":\"\"}}");
        assertEquals("pay failed!", await("onPay", 3).getString("msg"));
    }

    @Test
    public void facebookLoginCancelledReachesTheGame() throws Exception {
        call("loginWithFacebook", "{}");
        // The Facebook login activity is started later, so the test waits until one appears for
        // result.
        waitUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // Delivering RESULT_CANCELED back to the game activity is what makes the SDK report "user
        // cancel login!".
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("user cancel login!", await("onLoginWithFacebook").getString("msg"));
    }

    @Test
    public void shareAppReachesFacebooksShareDialogWithTheInternetGrantedAtInstall() throws Exception {
        call("shareApp", "{\"imageUrl\":\"https://cdn.example/i.png\",\"title\":\"T\",\"description\":\"D\",\"targetUrl\":\"https://game.example/invite\"}");
        waitUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        // The link handed to Facebook's share dialog is read from the params bundle inside the
        // METHOD_ARGS extra.
        assertEquals("https://game.example/invite", share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }

    @Test
    public void lifecycleReportsNotificationTapsAndLetsBackThrough() throws Exception {
        // Pause and resume alone send no notification message.
        controller.pause().resume();
        idle();
        assertNull(last("ZLLocalNotification"));
        // A new intent carrying notificationId 7 is reported as clickNotification, with the id
        // sent back as the string "7".
        controller.newIntent(new Intent().putExtra("notificationId", 7));
        idle();
        JSONObject tap = last("ZLLocalNotification");
        assertEquals("clickNotification", tap.getString("notificationType"));
        assertEquals("7", tap.getString("notificationId"));
        // The adapter sits in the private sdk field of CInterface.currentCInterface, read by
        // reflection so onKeyDown can be called directly.
        Field sdk = CInterface.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        FennolorAboardSDK adapter = (FennolorAboardSDK) sdk.get(CInterface.currentCInterface);
        // Back gives false, so the key is left for the activity to handle.
        assertFalse(adapter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), null));
    }

    @Test
    public void adjustEventsSwitchesAndIds() throws Exception {
        // A pay event with empty price and currency is logged as revenue 0.0 in USD; with both
        // absent, as for ev4, revenue is still 0.0.
        assertEquals("", call("sendAdjustEvent", "{\"eventName\":\"ev1\",\"eventType\":\"pay\",\"price\":\"\",\"currency\":\"\",\"orderId\":\"o9\"}"));
        assertTrue(logged("FennolorSDK", "eventToken=ev1 revenue=0.0 currency=USD orderId=o9"));
        call("sendAdjustEvent", "{\"eventName\":\"ev4\",\"eventType\":\"pay\"}");
        assertTrue(logged("FennolorSDK", "eventToken=ev4 revenue=0.0"));
        assertEquals("", call("sendAdjustEvent", "{\"eventName\":\"\"}"));
        // In offline mode the event is held back; turning offline off sends it, so ev2 appears in
        // the log only after the second switch.
        call("setAdjustOffLine", "{\"offLineModle\":\"true\"}");
        call("sendAdjustEvent", "{\"eventName\":\"ev2\",\"eventType\":\"partner\",\"extKey\":\"k\",\"extValue\":\"v\"}");
        assertFalse(logged("FennolorSDK", "eventToken=ev2"));
        call("setAdjustOffLine", "{\"offLineModle\":\"false\"}");
        // extKey and extValue of a partner event end up in the partner parameters.
        assertTrue(logged("FennolorSDK", "eventToken=ev2 revenue=null currency=null orderId=null callbackParameters={} partnerParameters={k=v}"));
        // With Adjust disabled the event is still logged, but ends in "failed".
        call("setAdjustEnable", "{\"adjustEnable\":\"false\"}");
        call("sendAdjustEvent", "{\"eventName\":\"ev3\"}");
        assertTrue(logged("FennolorSDK", "eventToken=ev3 revenue=null currency=null orderId=null callbackParameters={} partnerParameters={} failed"));
        call("setAdjustEnable", "{\"adjustEnable\":\"true\"}");
        String adid = call("getAdjustId", "{}");
        // The Adjust id is 32 characters, returned directly and also sent as onGetAdjustId.
        assertEquals(32, adid.length());
        assertEquals(adid, last("onGetAdjustId").getString("adjustId"));
        // After the GDPR forget-me call, getAdjustId returns an empty string.
        call("setAdjustGdprForgetMe", "{}");
        assertEquals("", call("getAdjustId", "{}"));
        call("getGoogleAdId", "{}");
        // No Google ad id is available here, so the field arrives as JSON null.
        assertTrue(await("onGetGoogleAdId").isNull("googleAdId"));
    }

    @Test
    public void firebaseAnalyticsPredictionMessagingAndCrashKeys() throws Exception {
        // The level key beside eventName becomes an event parameter, logged as "level=3".
        call("sendFirebaseEvent", "{\"eventName\":\"level_up\",\"level\":\"3\"}");
        assertTrue(logged("FirebaseAnalytics", "event level_up level=3"));
        call("firebaseSetUserProperty", "{\"vip\":\"2\"}");
        call("firebaseSetUserId", "{\"userId\":\"u1\"}");
        assertTrue(logged("FirebaseAnalytics", "user property vip=2"));
        assertTrue(logged("FirebaseAnalytics", "user id u1"));
        // Without sendEventName checkPrediction returns 1; with one it returns 0 and logs that
        // event only later, hence the wait.
        assertEquals("1", call("checkPrediction", "{\"checkPredictionName\":\"will_pay\"}"));
        assertEquals("0", call("checkPrediction", "{\"checkPredictionName\":\"will_pay\",\"sendEventName\":\"likely_payer\"}"));
        waitUntil(() -> logged("FirebaseAnalytics", "event likely_payer"));
        assertTrue(logged("FirebaseAnalytics", "event likely_payer"));

        call("firebaseSubscribeToTopic", "{\"topic\":\"news\"}");
        // Subscribing answers later with a result that names the topic.
        assertTrue(await("onFirebaseSubscribeToTopic").getString("result").contains("news"));
        call("refreshFirebaseToken", "{}");
        assertFalse(await("onRefreshFirebaseToken").getString("result").isEmpty());
        assertEquals("", call("firebaseUnsubscribeFromTopic", "{\"topic\":\"news\"}"));
        // A message shown through InAppMessages is forwarded to the game as
        // FirebaseInAppMessaging, its text including the campaign's "Sale" name.
        InAppMessages.show(new InAppMessage(new CampaignMetadata("c7", "Sale"), Collections.singletonMap("sku", "gems60")), () -> { });
        idle();
        assertTrue(last("FirebaseInAppMessaging").getString("inAppMessage").contains("Sale"));

        assertEquals("0", call("setUserIdentifier", "{\"userId\":\"u1\"}"));
        // setUserIdentifier returns -1 when userId is missing and 0 when it is given.
        assertEquals("-1", call("setUserIdentifier", "{}"));
        assertEquals("0", call("setCrashObjectValue", "{\"stage\":\"boss\"}"));
        assertEquals("0", call("setCustomCrashLog", "{\"log\":\"entered boss\"}"));
    }

    @Test
    public void ironSourceAdsAnswerOnlyAfterInit() throws Exception {
        // Before ironSourceInit, both show and the custom action return null.
        assertNull(call("ironSourceAdsShow", "{}"));
        assertNull(call("ironSourceCustomAction", "{\"methodName\":\"isAdsAvailable\",\"adsType\":\"RewardedVideo\"}"));
        assertEquals("", call("ironSourceInit", "{}"));
        // After init the rewarded video reports available as the string "true".
        assertEquals("true", await("onIronSourceRewardedVideo").getString("available"));
        call("ironSourceAdsShow", "{\"adsType\":\"ironSourceRewardedVideo\",\"adsId\":\"DefaultRewardedVideo\"}");
        // The rewarded video show is checked only as a state 5 somewhere in the output.
        assertTrue(output.text().contains("\"state\":\"5\""));
        // Any other adsType is answered as a banner with state 0.
        call("ironSourceAdsShow", "{\"adsType\":\"somethingElse\"}");
        assertEquals("0", await("onIronSourceBanner").getString("state"));
        // setSegment echoes the segment name back with methodBackName onSetSegment.
        call("ironSourceAdvancedSettings", "{\"methodName\":\"setSegment\",\"segmentName\":\"whales\"}");
        JSONObject segment = await("onIronSourceAdvancedSettings");
        assertEquals("whales", segment.getString("segmentName"));
        assertEquals("onSetSegment", segment.getString("methodBackName"));
        assertEquals("true", new JSONObject(call("ironSourceCustomAction", "{\"methodName\":\"isAdsAvailable\",\"adsType\":\"RewardedVideo\"}")).getString("isAvailable"));
    }

    @Test
    public void localNotificationsReportThroughExtCallBack() throws Exception {
        call("checkAndShowNotification", "{\"notificationType\":\"addNotification\",\"channelId\":\"c1\",\"channelName\":\"News\",\"notificationId\":\"7\","
                + "\"notificationTitle\":\"Hi\",\"notificationContent\":\"Come back\",\"notificationSmallIconName\":\"zl_notification_icon\"}");
        // A complete add request is answered before the call returns, so last is read without
        // waiting.
        JSONObject added = last("ZLLocalNotification");
        assertEquals("addNotification", added.getString("notificationType"));
        assertEquals("0", added.getString("state"));
        // A missing or non-numeric notificationId makes the delete return null.
        assertNull(call("deleteNotificationOrAlarmByNotificationId", "{}"));
        assertNull(call("deleteNotificationOrAlarmByNotificationId", "{\"notificationId\":\"seven\"}"));
        // Without a notificationType the call is reported later as updateNotification with
        // errorCode 1008, so the current count is passed as seen.
        call("checkAndShowNotification", "{\"notificationId\":\"8\",\"notificationTitle\":\"Hi\"}");
        JSONObject update = await("ZLLocalNotification", count("ZLLocalNotification"));
        assertEquals("updateNotification", update.getString("notificationType"));
        assertEquals("1008", update.getString("errorCode"));
        int seen = count("ZLLocalNotification");
        // Deleting all returns an empty string at once and later reports notificationId
        // allNotification.
        assertEquals("", call("deleteAllNotificationOrAlarm", "{}"));
        assertEquals("allNotification", await("ZLLocalNotification", seen).getString("notificationId"));
        call("areNotificationsEnabled", "{}");
        assertEquals("true", last("ZLLocalNotificationSet").getString("isAllowed"));
    }

    @Test
    public void deviceIdPricesStoreAndOtherNames() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        call("getDeviceId", "{}");
        JSONObject id = await("onGetDeviceId");
        assertFalse(id.getString("deviceId").isEmpty());

        // Only known products are priced: an unknown id is left out of the answer rather than
        // given an empty price.
        call("getProductPrice", "{\"com.seldenia.burger.gems60\":\"\",\"unknown.id\":\"\"}");
        JSONObject prices = await("onGetProductPrice");
        assertEquals("$0.99", prices.getString("com.seldenia.burger.gems60"));
        assertFalse(prices.has("unknown.id"));
        assertEquals("", call("consumePurchase", "{}"));

        // A resolver for the market URL of the app's own package is registered; an empty
        // packageName leads openGooglePlayStore to open exactly that URL, as the started intent's
        // data shows.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals("0", call("openGooglePlayStore", "{\"packageName\":\"\"}"));
        assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());

        assertEquals("zalmemex_sa", call("getChannelName", "{}"));
        assertEquals("1.0.0", call("getVersion", "{}"));
        // An unknown function name returns null.
        assertNull(call("noSuchFunction", "{}"));
        assertEquals("", call("shareApp", "{\"title\":\"T\"}"));
        assertEquals("", call("submitAdsInfo", "{}"));
    }
}
