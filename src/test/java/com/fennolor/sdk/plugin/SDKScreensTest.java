/*
 * Opens the SDK's account screens through FennoLorSDK calls, finds their views by resource name,
 * and drives them with touch events, clicks and typed text, while the account server from
 * AccountServer.start() answers the requests. next() takes each started activity from the queue of
 * the activity that started it and builds it from the same intent, so one screen leads to the next
 * as it would on a device. Most tests call init() first, then wait on game-listener codes, code
 * 20000 request events, toasts or dialogs. setUp and tearDown reset the static flags, UI config
 * and orientation that the tests change.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fennolor.sdk.plugin.SdkTestState.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.vk.sdk.VKServiceActivity;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.server.AccountServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK screens as a player uses them: each opened the way the SDK opens it, driven by taps and
 * typed text on views found by id name, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKScreensTest {
    /**
     * Base URL of the account server; init() also uses it for both server lists.
     */
    private static final String SERVER = AccountServer.start();
    /**
     * Listener calls stored as "code message", synchronized because the SDK can report from other
     * threads while the test polls.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final ZLCallbackListener listener = (code, msg) -> events.add(code + " " + msg);
    private Activity activity;

    /** What a test here changes beyond the SDK's usual state. */
    @After
    public void tearDown() throws Exception {
        AccountServer.setHiddenPlatforms(new ArrayList<String>());
        // Clearing the ZLUIConfig singleton makes the next test build a config without this test's
        // hidden platforms.
        setStatic(ZLUIConfig.class, "mInstance", null);
        FennoLorSDK.setSznFlag(false);
        // Put back because everyScreenOpensInBothOrientations leaves the SDK in portrait.
        FennoLorSDK.setScreenOrientation("landscape");
    }

    @Before
    public void setUp() throws Exception {
        SdkTestState.reset();
        // The ButtonTimerUtil flag and AccountSaveInfo's logged-in flag are static, so the
        // previous test's values are cleared here.
        ButtonTimerUtil.timer_running_flag = false;
        setStatic(AccountSaveInfo.class, "mIsLogined", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front, so init goes straight on instead of showing the storage explanation.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void init() {
        FennoLorSDK.init(activity, listener, AccountServer.appId(), AccountServer.appKey(),
                new ArrayList<>(Arrays.asList(SERVER)), new ArrayList<>(Arrays.asList(SERVER)));
        // Waits for code 10000 before waiting for the settings request that follows.
        await(10000);
        // the platform settings that follow the first signature close the shared dialog
        await(() -> requested("/api/get_thirdplat_hide"));
        // Runs the work that the settings reply posted to the main looper.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier done) {
        SdkTestState.await(done, () -> "events " + events + ", toast " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the game listener to hear code and returns its message. */
    private String await(int code) {
        return SdkTestState.awaitCode(events, code, () -> "events " + events + ", toast " + ShadowToast.getTextOfLatestToast());
    }

    /** The account the game was told of with code 0 after a login (taken off the events). */
    private JSONObject awaitLogin() throws Exception {
        String msg = await(0);
        // Removed so that a later awaitLogin waits for the next login instead of returning this
        // one again.
        events.remove("0 " + msg);
        // accountinfo holds the account as JSON text inside the JSON message.
        return new JSONObject(new JSONObject(msg).getString("accountinfo"));
    }

    private boolean requested(String path) {
        // Matches the code 20000 event for SERVER plus path with state 0, with slashes escaped as
        // they are in the event's JSON; a failed request, whose state differs, never matches.
        return events.contains("20000 {\"url\":\"" + (SERVER + path).replace("/", "\\/") + "\",\"state\":\"0\"}");
    }

    private int id(String name, String type) {
        // getIdentifier gives 0 for an unknown name, so a mistyped name shows up in view() as a
        // missing view.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private String str(String name) {
        return activity.getString(id(name, "string"));
    }

    /**
     * Accepts an Activity or a Dialog as screen, fails with the id name if the view is missing,
     * and casts it to whatever view type the caller expects.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V view(Object screen, String name) {
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id(name, "id"))
                : ((Dialog) screen).findViewById(id(name, "id"));
        assertNotNull(name, v);
        return (V) v;
    }

    private String text(Object screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    private void type(Activity screen, String name, String text) {
        ((EditText) view(screen, name)).setText(text);
    }

    private static void press(View v) {
        // Only ACTION_DOWN: the view draws its pressed state without the release that would act on
        // it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** A finger down and up on a view, as the touch-driven rows and buttons read it. */
    private static void tap(View v) {
        press(v);
        // The main looper is run afterwards, so work posted by the release runs before the test
        // reads the outcome.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private static void click(View v) {
        // performClick suits views that use click listeners rather than touch handling.
        v.performClick();
        idle();
    }

    private static String toast() {
        // Toasts can be posted to the main looper, so it is run before the latest toast is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the error dialog once it shows. */
    private String awaitError() {
        // Error dialogs appear after a server reply, so the wait polls for a showing dialog that
        // contains txt_error.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id("txt_error", "id")) != null;
        });
        return text(dialog(), "txt_error");
    }

    private int drawableOf(ImageView v) {
        // Compares by the drawable resource id that the ImageView's drawable was created from, as
        // Robolectric records it.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The next screen of this kind the app started, built as Android builds it. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        idle();
        Intent intent;
        // Skips the other activities started along the way until one of the wanted class turns up,
        // and fails if the queue runs out.
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(screen.getSimpleName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        // Built from the real intent, so the screen sees the extras the SDK put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private ZLSDKAccountActivity openAccountMenu() {
        FennoLorSDK.start(activity);
        return next(activity, ZLSDKAccountActivity.class);
    }

    private ZLSDKSwitchAccountActivity openLoginChooser() {
        ZLSDKAccountActivity menu = openAccountMenu();
        tap(view(menu, "zl_sdk_account_switch_account"));
        return next(menu, ZLSDKSwitchAccountActivity.class);
    }

    /** The Fennolor login screen, through the saved-account picker when there are saved accounts. */
    private ZLSDKBindFennolorAccountActivity openFennolorLogin() {
        ZLSDKSwitchAccountActivity chooser = openLoginChooser();
        tap(view(chooser, "zl_sdk_switch_account_sign_fennolor"));
        // Only peeked, not taken, so next() can still take whichever screen was started.
        Intent intent = shadowOf(chooser).peekNextStartedActivity();
        // The saved-account picker comes up when accounts are already saved; its other-login
        // button leads on to the login screen.
        if (intent != null && intent.getComponent().getClassName().equals(ZLSDKSwitchFennolorAccountActivity.class.getName())) {
            ZLSDKSwitchFennolorAccountActivity picker = next(chooser, ZLSDKSwitchFennolorAccountActivity.class);
            click(view(picker, "zl_sdk_switch_fennolor_account_other_login_btn"));
            return next(picker, ZLSDKBindFennolorAccountActivity.class);
        }
        return next(chooser, ZLSDKBindFennolorAccountActivity.class);
    }

    private ZLSDKRegisterFennolorAccountActivity openRegister() {
        ZLSDKBindFennolorAccountActivity login = openFennolorLogin();
        tap(view(login, "zl_sdk_bind_fennolor_account_register_btn"));
        return next(login, ZLSDKRegisterFennolorAccountActivity.class);
    }

    private static final String REGISTER = "zl_sdk_register_fennolor_account_";

    /** Registers on the username tab; the new account then logs in. */
    private JSONObject registerByName(String name, String password) throws Exception {
        ZLSDKRegisterFennolorAccountActivity register = openRegister();
        type(register, REGISTER + "user_name_edit", name);
        type(register, REGISTER + "user_password_edit", password);
        type(register, REGISTER + "user_again_password_edit", password);
        tap(view(register, REGISTER + "user_register_btn"));
        return awaitLogin();
    }

    /** Registers an e-mail account with the code the server sends. */
    private JSONObject registerByEmail(String email, String password) throws Exception {
        ZLSDKRegisterFennolorAccountActivity register = openRegister();
        click(view(register, REGISTER + "email"));
        type(register, REGISTER + "email_name_edit", email);
        tap(view(register, REGISTER + "email_code_btn"));
        // Once the send succeeds, the server holds a code and the button shows its countdown
        // label; the assertion below checks that the button is disabled meanwhile.
        await(() -> AccountServer.emailCode(email, "register") != null && text(register, REGISTER + "email_code_btn").endsWith("s to resend"));
        assertFalse(view(register, REGISTER + "email_code_btn").isEnabled());
        type(register, REGISTER + "email_code_edit", AccountServer.emailCode(email, "register"));
        type(register, REGISTER + "email_password_edit", password);
        tap(view(register, REGISTER + "user_register_btn"));
        return awaitLogin();
    }

    private static String unique(String prefix) {
        // Adds the last nine decimal digits of nanoTime, e.g. pl followed by up to nine digits, so
        // that calls create different accounts on the shared server.
        return prefix + (System.nanoTime() % 1000000000L);
    }

    // The account menu, opened with FennoLorSDK.start
    @Test
    public void accountMenuAsksForALoginBeforeBindingAndOpensTheLoginChooser() {
        // Set directly because no init has run; start(null) still reports -100 with its message to
        // this listener.
        FennoLorSDK.mListener = listener;
        FennoLorSDK.start(null);
        assertEquals("context error please start sdk!", await(-100));

        ZLSDKAccountActivity menu = openAccountMenu();
        assertTrue(FennoLorSDK.isSDKShowing());
        // Binding with nobody logged in shows error_bind_nouser and opens no screen.
        tap(view(menu, "zl_sdk_account_bind_account"));
        assertEquals(str("error_bind_nouser"), awaitError());
        assertNull(shadowOf(menu).getNextStartedActivity());

        tap(view(menu, "zl_sdk_account_switch_account"));
        next(menu, ZLSDKSwitchAccountActivity.class);
        // The close button finishes the menu and clears isSDKShowing.
        click(view(menu, "zl_sdk_account_close_btn"));
        assertTrue(menu.isFinishing());
        assertFalse(FennoLorSDK.isSDKShowing());
    }

    // The login chooser, and the welcome banner ending in code 0
    @Test
    public void loginChooserNeedsTheAgreementAndLogsInAsGuest() throws Exception {
        init();
        ZLSDKSwitchAccountActivity chooser = openLoginChooser();
        tap(view(chooser, "zl_sdk_switch_account_sign_fennolor"));
        // With no saved account yet, the Fennolor row goes straight to the login screen.
        next(chooser, ZLSDKBindFennolorAccountActivity.class);

        // The agreement starts checked; this click unchecks it, and the checkbox is drawn with its
        // normal image.
        click(view(chooser, "zl_sdk_switch_account_protocol"));
        assertEquals(id("zl_sdk_switch_account_protocol_normal", "drawable"), drawableOf(view(chooser, "zl_sdk_switch_account_protocol_checkbox")));
        tap(view(chooser, "zl_sdk_switch_account_sign_guest"));
        // Guest login is refused with a toast while the agreement is unchecked.
        assertEquals(str("error_need_agree_service"), toast());

        click(view(chooser, "zl_sdk_switch_account_protocol"));
        tap(view(chooser, "zl_sdk_switch_account_sign_guest"));
        JSONObject guest = awaitLogin();
        assertTrue(requested("/account2/guest_login"));
        assertEquals("1", guest.getString("showtype"));
        // A successful login closes the chooser.
        assertTrue(chooser.isFinishing());

        // A saved Fennolor-type account sends the Fennolor row to the saved-account picker.
        ZLSDKSwitchAccountActivity again = openLoginChooser();
        tap(view(again, "zl_sdk_switch_account_sign_fennolor"));
        next(again, ZLSDKSwitchFennolorAccountActivity.class);
    }

    // VK rows of the login chooser and the bind manager: VK's login screen; backing out of it is the cancel dialog
    @Test
    public void vkRowsOpenVksLoginScreenAndBackingOutSaysCancelled() throws Exception {
        init();
        ZLSDKSwitchAccountActivity chooser = openLoginChooser();
        tap(view(chooser, "zl_sdk_switch_account_sign_vk"));
        // VK's own login screen starts; backing out of it is reported in the error dialog as a
        // cancelled login.
        backOutOfVkLogin(chooser);
        assertEquals(str("error_msg_login_cancel"), awaitError());
        click(view(dialog(), "button_sure"));
        assertFalse(dialog().isShowing());

        FennoLorSDK.guestQuickLogin(activity);
        awaitLogin();
        // showCurBindInfo opens the bind manager, whose VK row starts the same VK login.
        FennoLorSDK.showCurBindInfo();
        ZLSDKBindAccountActivity binds = next(activity, ZLSDKBindAccountActivity.class);
        click(view(binds, BIND_MANAGER + "vk"));
        backOutOfVkLogin(binds);
        assertEquals(str("error_msg_login_cancel"), awaitError());
    }

    private void backOutOfVkLogin(Activity from) {
        // VKServiceActivity is built like any other screen; the latest dialog is the login dialog
        // it showed.
        VKServiceActivity vk = next(from, VKServiceActivity.class);
        dialog().onBackPressed();
        idle();
        // Activities built separately here get no results on their own, so the VK screen's result
        // code and intent are handed back to the starting screen by hand.
        shadowOf(from).receiveResult(vk.getIntent(), shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
    }

    private static final String BIND_MANAGER = "zl_sdk_bind_account_";

    // The bind manager, opened as the bind info screen, with its confirm dialog
    @Test
    public void bindManagerShowsBindsUnbindsOnTheServerAndKeepsTheLastLogin() throws Exception {
        init();
        FennoLorSDK.guestQuickLogin(activity);
        JSONObject guest = awaitLogin();
        // Binds vk through the API first, using a unique id so that no earlier account on the
        // server already owns it.
        FennoLorSDK.bindThirdPlatformWithTokenExt(guest.getString("userid"), guest.getString("token"), "vk", unique("vk"), "vk-token",
                new ZLBindThirdPlatformWithTokenExtCallBack() {
                    public void onSuccess(HashMap<String, String> r) { events.add("bound"); }
                    public void onFail(HashMap<String, String> r) { events.add("bind failed " + r); }
                });
        await(() -> events.contains("bound"));

        FennoLorSDK.showCurBindInfo();
        ZLSDKBindAccountActivity binds = next(activity, ZLSDKBindAccountActivity.class);
        String bound = str("plugin_new_bind_text"), unbound = str("plugin_new_unbind_text");
        // Bound platforms show plugin_new_bind_text, and the vk row also gets the selected switch
        // image.
        assertEquals(bound, text(binds, BIND_MANAGER + "vk_label"));
        assertEquals(bound, text(binds, BIND_MANAGER + "fennolor_label"));
        assertEquals(unbound, text(binds, BIND_MANAGER + "facebook_label"));
        assertEquals(id("zl_sdk_bind_account_switch_select", "drawable"), drawableOf(view(binds, BIND_MANAGER + "vk_switch")));

        // Unbinding vk asks first; "no" keeps it.
        click(view(binds, BIND_MANAGER + "vk"));
        click(view(dialog(), "zl_sdk_dialog_cancel_btn"));
        assertFalse(dialog().isShowing());
        click(view(binds, BIND_MANAGER + "vk"));
        Dialog confirm = dialog();
        // The confirm dialog shows the standard confirm text.
        assertEquals(str("zl_sdk_dialog_confirm_content"), text(confirm, "zl_sdk_dialog_content"));
        click(view(confirm, "zl_sdk_dialog_confirm_btn"));
        assertFalse(confirm.isShowing());
        // The label changes only after the unbind request succeeds, so the wait checks both.
        await(() -> requested("/account2/unbind_account") && text(binds, BIND_MANAGER + "vk_label").equals(unbound));
        assertEquals(bound, text(binds, BIND_MANAGER + "fennolor_label"));

        // The server no longer lists vk for the player.
        events.clear();
        // Events were cleared so that the wait below sees the code 13 from getCurAccountBindInfo
        // and not one from the login.
        FennoLorSDK.getCurAccountBindInfo();
        String binds13 = new JSONObject(await(13)).getString("userData");
        assertTrue(binds13, binds13.contains("\"showtype\":\"1\""));
        // showtype 8 is the vk bind made above, which the server no longer lists.
        assertFalse(binds13, binds13.contains("\"showtype\":\"8\""));

        click(view(binds, BIND_MANAGER + "fennolor"));
        // Only the Fennolor bind is left, so unbinding it is refused with a toast.
        assertEquals(str("unbind_last_account_error"), toast());
    }

    private static final String FENNOLOR_LOGIN = "zl_sdk_bind_fennolor_account_";

    // Fennolor account login, and bind with password
    @Test
    public void fennolorLoginChecksItsFieldsLogsInAndBindsForTheBindManager() throws Exception {
        init();
        String name = unique("pl"), password = "secret77";
        // Creates an account through the register screen, which also logs it in.
        registerByName(name, password);

        ZLSDKBindFennolorAccountActivity login = openFennolorLogin();
        // Empty fields are checked in order, the name first and then the password, each with its
        // own toast.
        tap(view(login, FENNOLOR_LOGIN + "login_btn"));
        assertEquals(str("error_msg_input_username"), toast());
        type(login, FENNOLOR_LOGIN + "account_edit", name);
        tap(view(login, FENNOLOR_LOGIN + "login_btn"));
        assertEquals(str("error_msg_input_password"), toast());

        type(login, FENNOLOR_LOGIN + "password_edit", "wrong-one");
        tap(view(login, FENNOLOR_LOGIN + "login_btn"));
        // A wrong password shows the server's message in the error dialog and leaves the login
        // screen open.
        assertEquals("wrong account name or password", awaitError());
        assertFalse(login.isFinishing());

        type(login, FENNOLOR_LOGIN + "password_edit", password);
        tap(view(login, FENNOLOR_LOGIN + "login_btn"));
        assertEquals(name, awaitLogin().getString("showname"));

        // Bind mode: a player logged in with Facebook binds this account from the bind manager.
        FennoLorSDK.thirdLoginWithTokenExt("facebook", unique("fb"), "fb-token", new ZLThirdLoginWithTokenExtCallBack() {
            public void onSuccess(HashMap<String, String> r) { events.add("fb"); }
            public void onFail(HashMap<String, String> r) { events.add("fb failed " + r); }
        });
        // Now logged in with Facebook, so the Fennolor row of the bind manager opens the login
        // screen in bind mode.
        await(() -> events.contains("fb"));
        FennoLorSDK.showCurBindInfo();
        ZLSDKBindAccountActivity binds = next(activity, ZLSDKBindAccountActivity.class);
        click(view(binds, BIND_MANAGER + "fennolor"));
        // The bind manager starts the login screen for a result; built from that intent, the
        // screen hides its forgotten-password link.
        Intent bindIntent = shadowOf(binds).getNextStartedActivityForResult().intent;
        ZLSDKBindFennolorAccountActivity bind = Robolectric.buildActivity(ZLSDKBindFennolorAccountActivity.class, bindIntent).setup().get();
        assertEquals(View.GONE, view(bind, FENNOLOR_LOGIN + "forget_password").getVisibility());
        type(bind, FENNOLOR_LOGIN + "account_edit", name);
        type(bind, FENNOLOR_LOGIN + "password_edit", password);
        tap(view(bind, FENNOLOR_LOGIN + "login_btn"));
        // In bind mode, a successful login finishes the screen with RESULT_OK, a token, and
        // userData that contains the account name.
        await(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        Intent result = shadowOf(bind).getResultIntent();
        assertFalse(result.getStringExtra("token").isEmpty());
        assertTrue(result.getStringExtra("userData").contains(name));

        // Delivering that result to the bind manager by hand marks both Fennolor and Facebook as
        // bound.
        shadowOf(binds).receiveResult(bindIntent, Activity.RESULT_OK, result);
        idle();
        assertEquals(str("plugin_new_bind_text"), text(binds, BIND_MANAGER + "fennolor_label"));
        assertEquals(str("plugin_new_bind_text"), text(binds, BIND_MANAGER + "facebook_label"));
    }

    // Register
    @Test
    public void registerRefusesDifferingPasswordsAndCreatesTheAccount() throws Exception {
        init();
        ZLSDKRegisterFennolorAccountActivity register = openRegister();
        // The username tab is shown first, so the e-mail field is hidden.
        assertEquals(View.GONE, view(register, REGISTER + "email_name").getVisibility());
        String name = unique("nu");
        type(register, REGISTER + "user_name_edit", name);
        type(register, REGISTER + "user_password_edit", "secret77");
        type(register, REGISTER + "user_again_password_edit", "secret78");
        tap(view(register, REGISTER + "user_register_btn"));
        // The password mismatch is caught on the device, with a toast and no user_register
        // request.
        assertEquals(str("error_msg_password_not_match"), toast());
        assertFalse(requested("/account2/user_register"));

        type(register, REGISTER + "user_again_password_edit", "secret77");
        tap(view(register, REGISTER + "user_register_btn"));
        JSONObject account = awaitLogin();
        assertTrue(requested("/account2/user_register"));
        assertEquals(name, account.getString("showname"));
        // Username accounts come back with showtype 3 and the name as showname.
        assertEquals("3", account.getString("showtype"));

        // The e-mail tab swaps the fields and asks for a valid address before sending a code.
        ZLSDKRegisterFennolorAccountActivity emailTab = openRegister();
        click(view(emailTab, REGISTER + "email"));
        assertEquals(View.VISIBLE, view(emailTab, REGISTER + "email_code").getVisibility());
        assertEquals(View.GONE, view(emailTab, REGISTER + "user_name").getVisibility());
        type(emailTab, REGISTER + "email_name_edit", "not-an-address");
        tap(view(emailTab, REGISTER + "email_code_btn"));
        assertEquals(str("error_retrieve_pwd_input_invalid"), toast());
        // the e-mail form asks for a password too
        type(emailTab, REGISTER + "email_name_edit", "a@example.com");
        type(emailTab, REGISTER + "email_code_edit", "123456");
        tap(view(emailTab, REGISTER + "user_register_btn"));
        assertEquals(str("error_msg_input_password"), toast());
    }

    // Retrieve password (with the register screen's e-mail tab)
    @Test
    public void forgottenPasswordIsResetWithAnEmailCode() throws Exception {
        init();
        String email = unique("mail") + "@example.com";
        // E-mail accounts use the address as showname.
        assertEquals(email, registerByEmail(email, "first-pass").getString("showname"));
        // The player waits for the resend countdown to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        ZLSDKBindFennolorAccountActivity login = openFennolorLogin();
        tap(view(login, FENNOLOR_LOGIN + "forget_password"));
        // The retrieve screen's code is read from the server under the purpose getbackpasswd,
        // whereas the register code used register.
        ZLSDKRetrieveFennolorAccountPWDActivity retrieve = next(login, ZLSDKRetrieveFennolorAccountPWDActivity.class);
        String p6 = "zl_sdk_retrieve_fennolor_account_password_";
        type(retrieve, p6 + "email_edit", email);
        tap(view(retrieve, p6 + "code_btn"));
        await(() -> AccountServer.emailCode(email, "getbackpasswd") != null);
        type(retrieve, p6 + "code_edit", AccountServer.emailCode(email, "getbackpasswd"));
        type(retrieve, p6 + "password_edit", "second-pass");
        tap(view(retrieve, p6 + "confirm_btn"));
        // Success shows a toast and closes the retrieve screen.
        await(() -> requested("/api/findpasswd_by_email") && retrieve.isFinishing());
        assertEquals(str("info_msg_change_succeed"), toast());

        // The next login screen is started from the game's activity, so it is taken from that
        // activity's queue; the new password logs in.
        ZLSDKBindFennolorAccountActivity again = next(activity, ZLSDKBindFennolorAccountActivity.class);
        type(again, FENNOLOR_LOGIN + "account_edit", email);
        type(again, FENNOLOR_LOGIN + "password_edit", "second-pass");
        tap(view(again, FENNOLOR_LOGIN + "login_btn"));
        assertEquals(email, awaitLogin().getString("showname"));
    }

    private static final String ACCOUNT_PICKER = "zl_sdk_switch_fennolor_account_";

    private ZLSDKSwitchFennolorAccountActivity openPicker() {
        ZLSDKSwitchAccountActivity chooser = openLoginChooser();
        tap(view(chooser, "zl_sdk_switch_account_sign_fennolor"));
        return next(chooser, ZLSDKSwitchFennolorAccountActivity.class);
    }

    private View row(ZLSDKSwitchFennolorAccountActivity picker, int position) {
        // populateItems makes the ListView create the row views that getChildAt returns.
        ListView list = view(picker, ACCOUNT_PICKER + "account_list");
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Saves a type 3 account with a blank token through saveAccountInfo, which makes it the
     * current account, and returns its key for later checks.
     */
    private AccountKey saveAccountWithoutToken(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", unique("old"));
        map.put("token", "");
        map.put("usertype", "3");
        map.put("showtype", "3");
        map.put("showname", name);
        FennoLorSDK.getAccountInfo().saveAccountInfo(3, map);
        return FennoLorSDK.getAccountInfo().getCurAccount();
    }

    // Saved Fennolor account picker, with its confirm dialog
    @Test
    public void savedAccountPickerPicksDeletesAndStartsTheGame() throws Exception {
        init();
        FennoLorSDK.guestQuickLogin(activity);
        JSONObject guest = awaitLogin();
        AccountKey old = saveAccountWithoutToken("old-player");

        ZLSDKSwitchFennolorAccountActivity picker = openPicker();
        // The current account, old-player, is shown first.
        assertEquals("old-player", text(picker, ACCOUNT_PICKER + "user_label"));
        // Opening the list hides the start button.
        click(view(picker, ACCOUNT_PICKER + "user_part"));
        assertEquals(View.VISIBLE, view(picker, ACCOUNT_PICKER + "account_part").getVisibility());
        assertEquals(View.GONE, view(picker, ACCOUNT_PICKER + "start_game_btn").getVisibility());
        // Row 1 is the guest: picking it switches the label and closes the list.
        click(row(picker, 1));
        assertEquals(guest.getString("showname"), text(picker, ACCOUNT_PICKER + "user_label"));
        assertEquals(View.GONE, view(picker, ACCOUNT_PICKER + "account_part").getVisibility());

        click(view(picker, ACCOUNT_PICKER + "user_part"));
        // Row 0 is old-player. Its delete icon asks for confirmation first, with the player's name
        // put in place of ${userName}.
        click(row(picker, 0).findViewById(id("zl_sdk_switch_fennolor_account_item_delete", "id")));
        Dialog confirm = dialog();
        assertEquals(str("plugin_new_dialog_switch_fennolor_account_content").replace("${userName}", "old-player"),
                text(confirm, "zl_sdk_dialog_content"));
        click(view(confirm, "zl_sdk_dialog_confirm_btn"));
        assertFalse(FennoLorSDK.getAccountInfo().getAccountList().contains(old));
        // Confirming removes the account from the saved accounts and leaves one row.
        assertEquals(1, ((ListView) view(picker, ACCOUNT_PICKER + "account_list")).getAdapter().getCount());

        click(view(picker, ACCOUNT_PICKER + "user_part"));
        // Start game logs in the picked guest by token.
        click(view(picker, ACCOUNT_PICKER + "start_game_btn"));
        assertEquals(guest.getString("userid"), awaitLogin().getString("userid"));
        assertTrue(requested("/account2/login_with_token"));

        // An account whose token is gone logs in again on the Fennolor login screen.
        saveAccountWithoutToken("gone-player");
        ZLSDKSwitchFennolorAccountActivity stale = openPicker();
        // A picked account without a token opens the login screen and shows a token-out-of-date
        // toast.
        click(view(stale, ACCOUNT_PICKER + "start_game_btn"));
        next(stale, ZLSDKBindFennolorAccountActivity.class);
        assertEquals(str("info_msg_token_outofdate"), toast());
    }

    // SDK message dialogs and the welcome banner
    @Test
    public void errorTipAndLoadingDialogsAndTheWelcomeBanner() throws Exception {
        init();
        List<Integer> taps = new ArrayList<>();
        // The listener gets one code per button: sure on the error dialog gives 0, sure on the tip
        // dialog gives 1 and cancel gives 0, hence [0, 1, 0].
        FennoLorSDK.showDailogError(activity, "Broken", "", (code, msg) -> taps.add(code));
        assertEquals("Broken", text(dialog(), "txt_error"));
        click(view(dialog(), "button_sure"));
        FennoLorSDK.showDailogWithType(activity, "Sure?", (code, msg) -> taps.add(code));
        assertEquals("Sure?", text(dialog(), "txt_tip"));
        click(view(dialog(), "button_sure"));
        FennoLorSDK.showDailogWithType(activity, "Sure?", (code, msg) -> taps.add(code));
        click(view(dialog(), "button_cancel"));
        assertEquals(Arrays.asList(0, 1, 0), taps);
        FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_loading"));
        assertEquals(str("info_msg_loading"), text(dialog(), "txt_loading"));

        Map<String, String> map = new HashMap<>();
        map.put("userid", "fb-open");
        map.put("token", "t1");
        map.put("usertype", "6");
        map.put("showtype", "6");
        map.put("showname", "Fay");
        // A Facebook account (type 6) saved as the current one; its banner shows the name and the
        // Facebook icon.
        FennoLorSDK.getAccountInfo().saveAccountInfo(6, map);
        FennoLorSDK.showLoginDailog(6, "Fay", FennoLorSDK.getAccountInfo().getCurAccount());
        Dialog banner = dialog();
        assertEquals("Fay", text(banner, "text_username"));
        assertEquals(id("zl_sdk_showtype_facebook", "drawable"), drawableOf(view(banner, "img_icon")));
        // The banner reports the account to the game with code 0 and closes itself.
        JSONObject account = awaitLogin();
        assertEquals("fb-open", account.getString("userid"));
        assertFalse(banner.isShowing());
    }

    // User center
    @Test
    public void userCenterOpensForTheLoggedInAccount() throws Exception {
        init();
        FennoLorSDK.startUserCenter();
        // Without a login, the user center only shows a toast.
        assertEquals(str("error_need_login_first"), toast());

        FennoLorSDK.guestQuickLogin(activity);
        JSONObject guest = awaitLogin();
        FennoLorSDK.startUserCenter();
        ZLUserCenterWebActivity center = next(activity, ZLUserCenterWebActivity.class);
        String url = shadowOf((android.webkit.WebView) view(center, "zl_utilty_webView")).getLastLoadedUrl();
        // The page URL is SERVER plus the user center path, with the account's openid and token in
        // the query.
        assertTrue(url, url.startsWith(SERVER + "/usercenter2/getusercenterjsp?"));
        assertTrue(url, url.contains("openid=" + guest.getString("userid")) && url.contains("token=" + guest.getString("token")));

        // startUserCenterWithAPI puts the given path in place of the default one on the same
        // server, with the token still in the query.
        FennoLorSDK.startUserCenterWithAPI("/usercenter/getbindjsp");
        center = next(activity, ZLUserCenterWebActivity.class);
        url = shadowOf((android.webkit.WebView) view(center, "zl_utilty_webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SERVER + "/usercenter/getbindjsp?") && url.contains("token=" + guest.getString("token")));
    }

    // replies that leave out err_messige, retcode or thirdplats
    @Test
    public void repliesWithoutAnOptionalFieldAreStillHandled() {
        init();
        // A reply with only rescode and messige; each of the three responses still shows the error
        // dialog with ErrorConstant's text for it.
        String reply = "{\"rescode\":\"10072\",\"messige\":\"m\"}";
        for (HttpResponseListener response : Arrays.asList(new GuestLoginResponse(activity),
                new GuestBindFennolorAccountResponse(activity), new GuestBindThirdAccountResponse(activity))) {
            response.onResponse(reply);
            assertEquals(ErrorConstant.GetErrorDesc("10072", "m"), awaitError());
            // Dismissed so that awaitError for the next response cannot match this dialog.
            dialog().dismiss();
        }
        // A config reply with no fields, and one with only retcode, are both handled without an
        // exception.
        new GetUIConfigResponse(activity).onResponse("{}");
        FennoLorSDK.setIsNeedShowGooglePlay(false);
        new GetUIConfigResponse(activity).onResponse("{\"retcode\":\"0\"}");
        FennoLorSDK.setIsNeedShowGooglePlay(true);
        // With Google Play turned off while the second reply was handled, PLATFORM_GP is in the
        // hide list afterwards.
        assertTrue(ZLUIConfig.getInstance().getSdkCheckHidePlatformList().contains(ThirdSDKUtils.PLATFORM_GP));
    }

    // Login button hiding and layout
    @Test
    public void serverHiddenPlatformsAndSznLogosOnTheLoginChooser() {
        AccountServer.setHiddenPlatforms(Arrays.asList("facebook", "vk"));
        init();
        // The hidden platforms arrive with the settings after init, so the wait checks that the
        // config has been filled.
        await(() -> !ZLUIConfig.getInstance().getSdkCheckHidePlatformList().isEmpty());
        FennoLorSDK.setSznFlag(true);
        ZLSDKSwitchAccountActivity chooser = openLoginChooser();
        String p = "zl_sdk_switch_account_sign_";
        // Hidden rows are INVISIBLE rather than GONE, so they keep their place in the layout.
        assertEquals(View.INVISIBLE, view(chooser, p + "facebook").getVisibility());
        assertEquals(View.INVISIBLE, view(chooser, p + "vk").getVisibility());
        assertEquals(View.VISIBLE, view(chooser, p + "google").getVisibility());
        assertEquals(View.VISIBLE, view(chooser, p + "guest").getVisibility());
        // The szn flag swaps the logo, the Fennolor icon and the Fennolor label.
        assertEquals(id("zl_sdk_szn_logo_icon", "drawable"), drawableOf(view(chooser, "zl_sdk_switch_account_logo")));
        assertEquals(id("zl_sdk_szn_icon", "drawable"), drawableOf(view(chooser, "zl_sdk_switch_account_fennolor_icon")));
        assertEquals(str("plugin_new_fennolor_login_szn"), text(chooser, "zl_sdk_switch_account_fennolor_label"));
    }

    /** Each screen's prefix and the views whose pressed or toggled look it draws. */
    private static final Object[][] SCREENS = {
            {ZLSDKAccountActivity.class, "zl_sdk_account_", new String[] {"bind_account", "switch_account"}},
            {ZLSDKSwitchAccountActivity.class, "zl_sdk_switch_account_", new String[] {"sign_guest", "protocol"}},
            {ZLSDKBindAccountActivity.class, BIND_MANAGER, new String[] {"protocol"}},
            {ZLSDKBindFennolorAccountActivity.class, FENNOLOR_LOGIN, new String[] {"login_btn", "forget_password"}},
            {ZLSDKRegisterFennolorAccountActivity.class, REGISTER, new String[] {"user_register_btn", "email_code_btn", "protocol", "email"}},
            {ZLSDKRetrieveFennolorAccountPWDActivity.class, "zl_sdk_retrieve_fennolor_account_password_", new String[] {"code_btn", "confirm_btn"}},
            {ZLSDKSwitchFennolorAccountActivity.class, ACCOUNT_PICKER, new String[] {"user_part"}},
    };

    // every screen and the confirm dialog, in both orientations
    @Test
    public void everyScreenOpensInBothOrientations() throws Exception {
        init();
        FennoLorSDK.guestQuickLogin(activity);
        // A login comes first, so that screens needing an account open without finishing.
        awaitLogin();
        for (String orientation : new String[] {"landscape", "portrait"}) {
            FennoLorSDK.setScreenOrientation(orientation);
            for (Object[] s : SCREENS) {
                @SuppressWarnings("unchecked")
                Activity screen = Robolectric.buildActivity((Class<Activity>) s[0]).setup().get();
                String prefix = (String) s[1];
                assertFalse(orientation + " " + prefix, screen.isFinishing());
                // Every screen has a visible back button and close button under its prefix.
                assertTrue(view(screen, prefix + "back_btn").isShown());
                assertTrue(view(screen, prefix + "close_btn").isShown());
                for (String v : (String[]) s[2]) {
                    // a press (or a toggle) draws the screen's other state from its resources
                    View target = view(screen, prefix + v);
                    // Toggles are clicked so that they redraw their other state; buttons are only
                    // pressed, so they do not act.
                    if (v.equals("protocol") || v.equals("email") || v.equals("user_part")) {
                        click(target);
                    } else {
                        press(target);
                    }
                }
            }
            // ZLSDKDialog used directly: the yes button runs the confirm listener and the no
            // button the cancel listener, recorded in that order.
            ZLSDKDialog confirm = new ZLSDKDialog(activity);
            List<String> said = new ArrayList<>();
            confirm.setContent("Delete?");
            confirm.setOnYesClickListener(() -> said.add("yes"));
            confirm.setOnNoClickListener(() -> said.add("no"));
            confirm.show();
            assertEquals("Delete?", text(confirm, "zl_sdk_dialog_content"));
            click(view(confirm, "zl_sdk_dialog_confirm_btn"));
            click(view(confirm, "zl_sdk_dialog_cancel_btn"));
            assertEquals(Arrays.asList("yes", "no"), said);
        }
    }
}
