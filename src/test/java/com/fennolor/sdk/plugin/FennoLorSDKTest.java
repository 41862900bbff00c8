/*
 * Drives FennoLorSDK's public calls end to end under Robolectric, against the account server from
 * AccountServer.start() and one loopback address where nothing answers. Each test starts from
 * SdkTestState.reset() and a fresh Activity, calls init or another entry point, then polls for the
 * result. Results arrive either as codes and messages that the game listener records in events, or
 * as maps that callbacks store in results. Server traffic is checked through the code 20000 events
 * the SDK emits for its requests, which requested() matches. Permission flows are played out by
 * clicking the SDK's AlertDialogs and passing results to handleRequestPermissionsResult or
 * handleActivityResult, the way Android would.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fennolor.sdk.plugin.SdkTestState.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.ZLPermissionUtils;
import com.fennolor.server.AccountServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FennoLorSDKTest {
    /**
     * Base URL of the running account server; requested() appends API paths to it.
     */
    private static final String SERVER = AccountServer.start();
    /**
     * Loopback port 1, where no server answers: init with only this address ends in code -9999,
     * and listing it first makes init move on to the next URL.
     */
    private static final String DEAD = "https://127.0.0.1:1";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Each listener call, stored as "code message". The list is synchronized because the SDK can
     * call back on other threads while the test thread polls it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final ZLCallbackListener listener = (code, msg) -> events.add(code + " " + msg);
    /**
     * Callback results, keyed by a name the test picks ("ok", "fail", "device", ...).
     */
    private final Map<String, HashMap<String, String>> results = Collections.synchronizedMap(new HashMap<>());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FennoLorSDK keeps state in static fields, such as mListener and is_first_guest_login,
        // that these tests set, so that state is reset before every test.
        SdkTestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Without this grant, init first shows the storage explanation dialog (see
     * storagePermissionGrantedAfterTheExplanation).
     */
    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * The given URLs form the first server list; in every test that uses this helper, the second
     * list is DEAD alone.
     */
    private void init(String... urls) {
        FennoLorSDK.init(activity, listener, AccountServer.appId(), AccountServer.appKey(),
                new ArrayList<>(Arrays.asList(urls)), new ArrayList<>(Arrays.asList(DEAD)));
    }

    /**
     * Polls until done holds, and gives SdkTestState a description of the events and results
     * collected so far.
     */
    private void await(BooleanSupplier done) {
        SdkTestState.await(done, () -> "events " + events + " results " + results);
    }

    /** Waits for the listener to hear code and returns the message. */
    private String await(int code) {
        return SdkTestState.awaitCode(events, code, () -> "events " + events + " results " + results);
    }

    /**
     * Waits for a callback to store name, then removes the entry. Removing it is what lets a
     * second answer under the same name be seen, as in
     * aSecondDeviceIdRequestIsAnsweredAsSuccessToo.
     */
    private HashMap<String, String> awaitResult(String name) {
        await(() -> results.containsKey(name));
        return results.remove(name);
    }

    private boolean requested(String path, String state) {
        return requested(SERVER, path, state);
    }

    private boolean requested(String server, String path, String state) {
        return events.contains("20000 {\"url\":\"" + (server + path).replace("/", "\\/") + "\",\"state\":\"" + state + "\"}");
    }

    /** Init against the stand-in, then a guest login from the game; returns the account info. */
    private JSONObject initAndGuestLogin() throws Exception {
        grantStorage();
        init(SERVER);
        await(10000);
        FennoLorSDK.guestQuickLogin(activity);
        // The code 0 message is JSON whose accountinfo field holds the account as a further JSON
        // string, so it is parsed twice.
        return new JSONObject(new JSONObject(await(0)).getString("accountinfo"));
    }

    /**
     * Shared by the login-with-token tests: a success goes into results under ok, a failure under
     * fail.
     */
    private final ZLLoginWithTokenExtCallBack loginCallBack = new ZLLoginWithTokenExtCallBack() {
        public void onSuccess(HashMap<String, String> r) { results.put("ok", r); }
        public void onFail(HashMap<String, String> r) { results.put("fail", r); }
    };

    @Test
    public void initFetchesTheSignatureAndFailsOverToTheNextServer() {
        grantStorage();
        // DEAD comes first, so its signature request fails (state 1) before SERVER is tried; the
        // message of code 10000 is then 1.
        init(DEAD, SERVER);
        assertEquals("1", await(10000));
        assertTrue(events.toString(), requested(DEAD, "/api/sig", "1"));
        // After the signature, the SDK also asks SERVER for the hidden third-party platforms.
        await(() -> requested("/api/get_thirdplat_hide", "0"));
    }

    @Test
    public void initWithOnlyADeadServerReportsConnectError() {
        grantStorage();
        init(DEAD);
        // With no second address to try, init reports -9999 with message 0.
        assertEquals("0", await(-9999));
    }

    @Test
    public void standAloneInitReportsTheCachedDeviceIdAndBadParamsGiveMinus10002() {
        // Stand-alone init makes no server request, as the absence of any 20000 event shows; its
        // code 10000 message is the cached device id.
        FennoLorSDK.initSDKsa(activity, listener, (state, billId, orderId) -> { });
        String deviceId = await(10000);
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, DeviceUtil.getInstance().getCacheDeviceId());
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("20000")));

        // An empty app key is refused with -10002. The event shows up in events, which comes from
        // the earlier listener, not from the no-op one passed here.
        FennoLorSDK.init(activity, (c, m) -> { }, AccountServer.appId(), "", new ArrayList<>(Arrays.asList(SERVER)), new ArrayList<>(Arrays.asList(DEAD)));
        await(-10002);
    }

    @Test
    public void firstGuestLoginFromTheGameOffersTheGuestBindScreen() throws Exception {
        // A static flag that the guest login reads; the test checks that the login clears it.
        FennoLorSDK.is_first_guest_login = true;
        grantStorage();
        init(SERVER);
        await(10000);
        FennoLorSDK.guestQuickLogin(activity);
        // The bind screen starts only after the login reply arrives, so the test polls for it
        // instead of reading it at once.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZLGuestLoginBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FennoLorSDK.getAccessToken(), next.getStringExtra("token"));
        assertEquals(FennoLorSDK.getAccountInfo().getCurAccount().getUserId(), next.getStringExtra("openid"));
        assertFalse(FennoLorSDK.is_first_guest_login);
    }

    @Test
    public void guestLoginSavesTheAccountAndReportsCodeZero() throws Exception {
        JSONObject account = initAndGuestLogin();
        // Guest accounts come back with usertype and showtype 1.
        assertEquals("1", account.getString("usertype"));
        assertEquals("1", account.getString("showtype"));
        assertEquals(account.getString("token"), FennoLorSDK.getAccessToken());
        assertEquals(account.getString("userid"), FennoLorSDK.getAccountInfo().getCurAccount().getUserId());
        assertTrue(FennoLorSDK.getAccountInfo().isLogined());
        // Saving the account told the game with code 13.
        assertTrue(new JSONObject(await(13)).has("token"));
    }

    @Test
    public void autoLoginUsesTheSavedTokenAndWithoutAccountLogsInAsGuest() throws Exception {
        grantStorage();
        init(SERVER);
        await(10000);
        // With no saved account, autoLogin falls back to a guest login.
        FennoLorSDK.autoLogin();
        String guest = new JSONObject(new JSONObject(await(0)).getString("accountinfo")).getString("userid");
        assertTrue(requested("/account2/guest_login", "0"));
        // Cleared so that requested() below sees only the second login's traffic.
        events.clear();

        // This time autoLogin logs in the account saved by the first call through its token, which
        // gives the same userid.
        FennoLorSDK.autoLogin();
        JSONObject again = new JSONObject(new JSONObject(await(0)).getString("accountinfo"));
        assertTrue(events.toString(), requested("/account2/login_with_token", "0"));
        assertEquals(guest, again.getString("userid"));
    }

    @Test
    public void quickStartLogsInTheSavedAccountOrOpensTheAccountScreen() throws Exception {
        grantStorage();
        init(SERVER);
        await(10000);
        FennoLorSDK.quickStart(activity);
        // The account screen is started through the main looper, so the looper is run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZLSDKAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(FennoLorSDK.isSDKShowing());

        // initAndGuestLogin inits again and saves a guest account; a second quickStart then logs
        // that account in by token.
        String guest = initAndGuestLogin().getString("userid");
        events.clear();
        FennoLorSDK.quickStart(activity);
        assertEquals(guest, new JSONObject(new JSONObject(await(0)).getString("accountinfo")).getString("userid"));
        assertTrue(requested("/account2/login_with_token", "0"));
    }

    @Test
    public void backgroundGuestIdNeedsTheCurrentDeviceId() {
        grantStorage();
        init(SERVER);
        await(10000);
        HashMap<String, String> params = new HashMap<>();
        // A device id other than the SDK's own is answered with state -3.
        params.put("deviceId", "another-device");
        FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(params, r -> results.put("guest", r));
        assertEquals("-3", awaitResult("guest").get("state"));

        // With the SDK's current device id, the background call logs in a guest and makes it the
        // current account.
        params.put("deviceId", FennoLorSDK.getDeviceId());
        FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(params, r -> results.put("guest", r));
        HashMap<String, String> guest = awaitResult("guest");
        assertEquals("0", guest.get("state"));
        assertEquals("1", guest.get("usertype"));
        assertEquals(guest.get("userid"), FennoLorSDK.getAccountInfo().getCurAccount().getUserId());
    }

    @Test
    public void loginWithTokenSucceedsOnceAndTheReplacedTokenFails() throws Exception {
        JSONObject account = initAndGuestLogin();
        String openid = account.getString("userid");
        // The first call with the guest's token succeeds and returns the token the SDK now holds.
        FennoLorSDK.loginWithTokenExt(openid, account.getString("token"), loginCallBack);
        HashMap<String, String> ok = awaitResult("ok");
        assertEquals(openid, ok.get("userid"));
        assertEquals(ok.get("token"), FennoLorSDK.getAccessToken());

        // Reusing the original token fails with state -1, and msg carries the server's JSON reply
        // with rescode 10071.
        FennoLorSDK.loginWithTokenExt(openid, account.getString("token"), loginCallBack);
        HashMap<String, String> fail = awaitResult("fail");
        assertEquals("-1", fail.get("state"));
        assertEquals("10071", new JSONObject(fail.get("msg")).getString("rescode"));
    }

    @Test
    public void aNetworkFailureReachesTheCallbackAsTimeout() throws Exception {
        JSONObject account = initAndGuestLogin();
        // Re-init with DEAD only. Waiting for its failed signature request makes sure the new
        // server list is in force before the login call.
        init(DEAD);
        await(() -> requested(DEAD, "/api/sig", "1"));
        FennoLorSDK.loginWithTokenExt(account.getString("userid"), account.getString("token"), loginCallBack);
        // A connection failure reaches onFail with a msg ending in the resource key name
        // info_msg_network_timeout.
        assertTrue(awaitResult("fail").get("msg").endsWith("info_msg_network_timeout"));
    }

    @Test
    public void bindingAndThirdPartyLoginUseTheServerAccounts() throws Exception {
        JSONObject guest = initAndGuestLogin();
        ZLBindThirdPlatformWithTokenExtCallBack bindCallBack = new ZLBindThirdPlatformWithTokenExtCallBack() {
            public void onSuccess(HashMap<String, String> r) { results.put("bind", r); }
            public void onFail(HashMap<String, String> r) { results.put("bind-fail", r); }
        };
        // Binding vk to the guest returns showtype 8, and its userData contains the guest's
        // userid.
        FennoLorSDK.bindThirdPlatformWithTokenExt(guest.getString("userid"), guest.getString("token"), "vk", "vk-7", "vk-token", bindCallBack);
        HashMap<String, String> bound = awaitResult("bind");
        assertEquals("8", bound.get("showtype"));
        assertTrue(bound.get("userData"), bound.get("userData").contains(guest.getString("userid")));

        // A Facebook login returns usertype 6 and becomes the current account.
        FennoLorSDK.thirdLoginWithTokenExt("facebook", "fb-42", "fb-token", new ZLThirdLoginWithTokenExtCallBack() {
            public void onSuccess(HashMap<String, String> r) { results.put("third", r); }
            public void onFail(HashMap<String, String> r) { results.put("third-fail", r); }
        });
        HashMap<String, String> third = awaitResult("third");
        assertEquals("6", third.get("usertype"));
        assertEquals(third.get("userid"), FennoLorSDK.getAccountInfo().getCurAccount().getUserId());

        // The vk account already belongs to the guest's player.
        FennoLorSDK.bindThirdPlatformWithTokenExt(third.get("userid"), third.get("token"), "vk", "vk-7", "vk-token", bindCallBack);
        assertEquals("10170", new JSONObject(awaitResult("bind-fail").get("msg")).getString("rescode"));
    }

    @Test
    public void bindInfoIsReportedWithCode13() throws Exception {
        JSONObject account = initAndGuestLogin();
        // The guest login already sent a code 13 event; clearing the list lets the wait below see
        // only the one that getCurAccountBindInfo causes.
        events.clear();
        FennoLorSDK.getCurAccountBindInfo();
        await(() -> requested("/account2/get_bind_info", "0") && events.stream().anyMatch(e -> e.startsWith("13 ")));
        JSONObject info = new JSONObject(await(13));
        assertEquals(account.getString("userid"), info.getString("userid"));
        assertEquals(account.getString("uni_userid"), info.getString("uni_userid"));
        assertTrue(info.getString("userData").contains("\"showtype\":\"1\""));
    }

    @Test
    public void aPendingGooglePlayBillIsCancelled() throws Exception {
        initAndGuestLogin();
        List<Integer> payStates = Collections.synchronizedList(new ArrayList<Integer>());
        // Once the server replies, the pay call records a bill in get_curPayInfo whose bill_id
        // starts with B.
        FennoLorSDK.pay(activity, "gems60", "cp-bill-1", "6", "USD", "role1", "cp-order-1", "6", "info",
                "https://game.example/cb", "1700000000", (state, billId, orderId) -> payStates.add(state));
        await(() -> FennoLorSDK.get_curPayInfo() != null && FennoLorSDK.get_curPayInfo().get("bill_id") != null);
        String billId = FennoLorSDK.get_curPayInfo().get("bill_id");
        assertTrue(billId.startsWith("B"));

        // Passing googlepay and 1 to isSDKShowing leads to a cancel_billid_with_openid request and
        // a cleared bill_id, and the wait checks both.
        FennoLorSDK.isSDKShowing("googlepay", "1");
        await(() -> requested("/api/cancel_billid_with_openid", "0") && FennoLorSDK.get_curPayInfo().get("bill_id") == null);
    }

    @Test
    public void deviceIdAndUpdateCheckAndNotices() throws Exception {
        grantStorage();
        init(SERVER);
        await(10000);
        FennoLorSDK.getDeviceId(activity, r -> results.put("device", r));
        HashMap<String, String> device = awaitResult("device");
        assertEquals(FennoLorSDK.getDeviceId(), device.get("deviceId"));
        // A device id here is 52 characters long.
        assertEquals(52, device.get("deviceId").length());
        // Getting the id also sends code -10003, whose curDeviceId is that id.
        JSONObject changed = new JSONObject(await(-10003));
        assertEquals(device.get("deviceId"), changed.getString("curDeviceId"));

        // Without an activity, the call answers with state -1.
        FennoLorSDK.getDeviceId(null, r -> results.put("device", r));
        assertEquals("-1", awaitResult("device").get("state"));

        FennoLorSDK.checkNeedUpdata();
        await(() -> requested("/api/get_latest_version", "0"));

        FennoLorSDK.setScreenOrientation("portrait");
        assertFalse(FennoLorSDK.isScreenLandscape());
        // An orientation name that is neither portrait nor landscape does not switch to landscape.
        FennoLorSDK.setScreenOrientation("upside-down");
        assertFalse(FennoLorSDK.isScreenLandscape());
        FennoLorSDK.setScreenOrientation("landscape");
        // After landscape is set, handleActivityResult with request code 1 returns true.
        assertTrue(FennoLorSDK.handleActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void aFreshDeviceIdIsSavedAndReadBack() throws Exception {
        grantStorage();
        // There is no init here: setting the context and the listener directly is enough for
        // DeviceUtil to create and store an id.
        FennoLorSDK.setCurContext(activity);
        FennoLorSDK.mListener = listener;
        String id = DeviceUtil.getInstance().getDeviceId();
        assertEquals(52, id.length());
        // The new id is stored under uniqueid in the account's local save info.
        assertEquals(id, FennoLorSDK.getAccountInfo().getLocalSaveInfo("uniqueid"));
        JSONObject changed = new JSONObject(await(-10003));
        assertEquals(id, changed.getString("curDeviceId"));
        assertEquals("", changed.getString("cacheDeviceId"));

        // Even with the static SAVE_UNIQUEID reset, getDeviceId returns the same id and again
        // reports it with -10003.
        setStatic(DeviceUtil.class, "SAVE_UNIQUEID", "");
        events.clear();
        assertEquals(id, DeviceUtil.getInstance().getDeviceId());
        assertEquals(id, new JSONObject(await(-10003)).getString("curDeviceId"));
    }

    /** While no Google advertising id is cached, each call asks Play services (which give none here). */
    @Test
    public void googleAdIdIsAskedForWhileNoneIsCached() {
        assertEquals("", DeviceUtil.getGoogleAdId(activity));
        assertEquals("", DeviceUtil.getGoogleAdId(activity));
        // Two log lines, one per call: a failed lookup is not cached, so the second call asks
        // again.
        assertEquals(2, ShadowLog.getLogsForTag("FennolorSDK").stream().filter(l -> l.msg.contains("getAdvertisingId Exception")).count());
    }

    @Test
    public void storagePermissionGrantedAfterTheExplanation() throws Exception {
        // Android prompts only for a permission that the manifest declares.
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(STORAGE));
        // Storage is not granted, so init shows the explanation dialog; its positive button leads
        // to the system permission request.
        init(SERVER);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantStorage();
        // 500021 is the request code these tests use for the storage prompt. Once the grant is
        // reported, init continues and sends 10000 with message 0.
        FennoLorSDK.handleRequestPermissionsResult(500021, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("0", await(10000));
    }

    @Test
    public void refusedStorageGivesTheCachedDeviceIdAndCriticalRefusalAsksAgain() {
        FennoLorSDK.setCurContext(activity);
        FennoLorSDK.getDeviceId(activity, r -> results.put("device", r));
        // The explanation dialog comes first; accepting it triggers the system request that
        // refuseStorageThenTap then refuses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        refuseStorageThenTap(DialogInterface.BUTTON_NEGATIVE);
        HashMap<String, String> refused = awaitResult("device");
        // After the refusal and a tap on the negative button, the callback gets state 1 and the
        // cached device id.
        assertEquals("1", refused.get("state"));
        assertEquals(DeviceUtil.getInstance().getCacheDeviceId(), refused.get("deviceId"));

        // Refused again while the system would still ask: a critical permission offers a retry.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        FennoLorSDK.getDeviceId(activity, r -> results.put("device", r));
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so it can be compared with the request made after the retry.
        Object first = shadowOf(activity).getLastRequestedPermission();
        refuseStorageThenTap(DialogInterface.BUTTON_POSITIVE);
        // The retry made a new system request, and the callback has not been answered yet.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertNull(results.get("device"));
    }

    // Device id and permission results (DeviceUtil, ZLPermissionUtils).

    @Test
    public void aSecondDeviceIdRequestIsAnsweredAsSuccessToo() {
        grantStorage();
        FennoLorSDK.getDeviceId(activity, r -> results.put("device", r));
        String id = awaitResult("device").get("deviceId");
        // A second request, made after the first one succeeded, also answers state 0 with the same
        // id.
        FennoLorSDK.getDeviceId(activity, r -> results.put("device", r));
        HashMap<String, String> again = awaitResult("device");
        assertEquals("0", again.get("state"));
        assertEquals(id, again.get("deviceId"));
    }

    @Test
    public void theSettingsPageIsOpenedForAResultInTheGamesOwnTask() {
        FennoLorSDK.getDeviceId(activity, r -> results.put("device", r));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing and then choosing the positive button opens a screen for a result.
        refuseStorageThenTap(DialogInterface.BUTTON_POSITIVE);
        // Android answers a request for a result in a new task at once with a cancel.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        grantStorage();
        // Storage is granted before the result comes back, so even a cancel result completes the
        // request with state 0.
        FennoLorSDK.handleActivityResult(500020, Activity.RESULT_CANCELED, null);
        assertEquals("0", awaitResult("device").get("state"));
    }

    @Test
    public void continuingWithoutANonCriticalPermissionIsAPlainFailure() {
        // Called directly with false as the last argument, which the test name calls a
        // non-critical permission.
        ZLPermissionUtils.getInstance().requestPermissions(activity, STORAGE, Arrays.asList(ZLPermissionUtils.PERMISSION_EXTERNAL_STORAGE_MESSAGE), new ZLPermissionUtils.ZLGetPermissionCallBack() {
            public void onSuccess(String p) { events.add("success " + p); }
            public void onFail(String p) { events.add("fail " + p); }
            public void onCriticalPermissionFail(String p) { events.add("critical " + p); }
        }, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        refuseStorageThenTap(DialogInterface.BUTTON_NEGATIVE);
        // Only onFail is called; neither the success callback nor the critical callback follows.
        assertEquals(Arrays.asList("fail " + STORAGE), events);
    }

    /** The player refuses storage at the system prompt, then taps a button of the dialog that follows. */
    private void refuseStorageThenTap(int button) {
        // Reports a denial for the storage request code, then runs the main looper so the
        // follow-up dialog exists before its button is clicked.
        FennoLorSDK.handleRequestPermissionsResult(500021, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
