/*
 * Robolectric tests of Google Play billing through FennoLorSDK: a standalone buy, consume and
 * restore, a price lookup, and server-mode pay with receipt checks. StandInBilling decides whether
 * a purchase goes through, and AccountServer answers the SDK's server calls. Both static instances
 * of the billing code are dropped before each test. The pay listener flattens each answer to "pay
 * state a b", and tests await it by state, then read the two ids or the purchase JSON that follow.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.StandInBilling;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.server.AccountServer;
import com.zalmemex.googlepay.GooglePayManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Payments through FennoLorSDK, ZLGooglePay and the billing and account server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ZLGooglePayTest {
    private static final String SERVER = AccountServer.start();
    private static final String GEMS = "com.seldenia.burger.gems60";
    private final SdkEvents events = new SdkEvents();
    private final ZLCallbackListener listener = (code, msg) -> events.add(code + " " + msg);
    /**
     * When b is empty the awaited text ends in a space, which is why the purchase JSON below is
     * trimmed before it is parsed.
     */
    private final ZLPayCallbackListener payListener = (state, a, b) -> events.add("pay " + state + " " + a + " " + b);
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // GooglePayManager.single and ZLGooglePay.mInstance are static fields; setting them to
        // null with a null receiver keeps this test from reusing instances made with an earlier
        // test's activity.
        for (Field f : new Field[] {GooglePayManager.class.getDeclaredField("single"), ZLGooglePay.class.getDeclaredField("mInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // StandInBilling is reset as well, so each test's purchases stay unpaid until it calls
        // setPaid(true).
        StandInBilling.reset();
        SdkTestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The main looper is idled after standalone init so that any work the init posted has run
     * before a test pays.
     */
    private void standAloneInit() {
        FennoLorSDK.setSDKStandAlone(true);
        FennoLorSDK.initSDKsa(activity, listener, payListener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void standAlonePayConsumeAndRestore() throws Exception {
        standAloneInit();
        // Before setPaid(true) the purchase does not go through, and the answer is state 9 with
        // the bill and order ids.
        FennoLorSDK.paysa(activity, GEMS, "bill-1", "order-1", "", "");
        assertEquals("bill-1 order-1", events.await("pay 9 "));

        StandInBilling.setPaid(true);
        FennoLorSDK.paysa(activity, GEMS, "bill-1", "order-1", "", "");
        JSONObject purchase = new JSONObject(events.await("pay 8 ").trim());
        assertEquals(GEMS, purchase.getString("productId"));
        assertEquals("bill-1", purchase.getString("obfuscatedAccountId"));
        // Buying the same product again while the first purchase is unconsumed answers state 23
        // with that purchase's token, whatever the new ids are.
        FennoLorSDK.paysa(activity, GEMS, "bill-2", "order-2", "", "", payListener);
        assertTrue(events.await("pay 23 ").contains(purchase.getString("purchaseToken")));

        // An order id with no matching purchase answers 22, with the id in the message.
        FennoLorSDK.consumePurchaseStandAlone(activity, "GPA.unknown");
        assertEquals("GPA.unknown consumePurchase params error!", events.await("pay 22 "));
        // A query reports the unconsumed purchase again, and consuming it by its orderId answers
        // 21 with the bill and order ids of the first paysa.
        FennoLorSDK.queryGooglePayPurchases(activity);
        assertTrue(events.await("pay 8 ").contains(purchase.getString("orderId")));
        FennoLorSDK.consumePurchaseStandAlone(activity, purchase.getString("orderId"));
        assertEquals("bill-1 order-1", events.await("pay 21 "));
    }

    @Test
    public void productPricesForAtMostTwentyIds() {
        standAloneInit();
        List<Map<String, String>> prices = new ArrayList<>();
        // Two ids give one callback whose map holds one entry per id, keyed by product id; idling
        // the looper lets that answer arrive.
        FennoLorSDK.getProductPrice(activity, Arrays.asList(GEMS, "com.seldenia.burger.gems300"), prices::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prices.size());
        assertEquals(2, prices.get(0).size());
        assertTrue(prices.get(0).containsKey(GEMS));

        // Twenty-one ids is one over the limit, so no callback comes and the SDK shows its error
        // dialog with the parameter_error text instead.
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            many.add("sku" + i);
        }
        FennoLorSDK.getProductPrice(activity, many, prices::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prices.size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(FennoLorSDK.getResourceId("txt_error"));
        assertEquals(FennoLorSDK.getResourceString("parameter_error"), text.getText().toString());
    }

    @Test
    public void serverPayChecksTheReceiptAndConsumesByTheReceiptCode() throws Exception {
        // The test logs in as a guest after init, so pay runs with a current account.
        FennoLorSDK.init(activity, listener, AccountServer.appId(), AccountServer.appKey(),
                new ArrayList<>(Arrays.asList(SERVER)), new ArrayList<>(Arrays.asList(SERVER)));
        events.await("10000 ");
        FennoLorSDK.guestQuickLogin(activity);
        events.await("0 ");

        StandInBilling.setPaid(true);
        // The order map below echoes six of pay's arguments: amount "6", currency, server "s1",
        // role, callback URL and ext info "info".
        FennoLorSDK.pay(activity, GEMS, "cp-bill-1", "s1", "USD", "role1", "cp-order-1", "6", "info",
                "https://game.example/cb", "1700000000", payListener);
        // Here state 8 carries two fields: first the bill_id the SDK stored in its current pay
        // info, then the bill id given to pay.
        String[] paid = events.await("pay 8 ").split(" ");
        Map<String, String> order = FennoLorSDK.get_curPayInfo();
        assertEquals(paid[0], order.get("bill_id"));
        assertEquals("cp-bill-1", paid[1]);
        assertEquals(Arrays.asList("6", "USD", "s1", "role1", "https://game.example/cb", "info"), Arrays.asList(order.get("amount"),
                order.get("currency"), order.get("server_id"), order.get("roleid"), order.get("callback_url"), order.get("ext_info")));
        // the stand-in store signs nothing: receipt code 10122, consumed anyway
        assertEquals(paid[0] + " cp-bill-1", events.await("pay 21 "));

        // a purchase the server has no bill for (10035) is consumed; with an expired token (10071) it is kept
        FennoLorSDK.setSDKStandAlone(true);
        // A standalone buy makes a purchase that the account server holds no bill for; the SDK is
        // switched back to server mode before the query.
        FennoLorSDK.paysa(activity, GEMS, "bill-x", "order-x", "", "");
        events.await("pay 8 ");
        FennoLorSDK.setSDKStandAlone(false);
        // The current account's saved map is copied with its token swapped for "expired-token";
        // put returns the real token, which is kept to restore later.
        AccountKey cur = FennoLorSDK.getAccountInfo().getCurAccount();
        Map<String, String> account = new HashMap<>(FennoLorSDK.getAccountInfo().getAccountMap(cur));
        String token = account.put("token", "expired-token");
        FennoLorSDK.getAccountInfo().saveAccountInfo(cur.getAccountType(), account);
        // Clearing the log means the has check below sees only the answers to this query.
        events.clear();
        FennoLorSDK.queryGooglePayPurchases(activity);
        // Waits for the receipt-check answer, then runs the main looper for 500 ms so that
        // anything it posts has run before the test checks that no pay event came.
        events.await(() -> events.has(e -> e.contains("check_google_receipt_with_openid") && e.contains("\"state\":\"0\"")));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(events.toString(), events.has(e -> e.startsWith("pay ")));
        account.put("token", token);
        FennoLorSDK.getAccountInfo().saveAccountInfo(cur.getAccountType(), account);
        // With the real token restored, the same query consumes the purchase and reports the ids
        // of the standalone buy.
        FennoLorSDK.queryGooglePayPurchases(activity);
        assertEquals("bill-x order-x", events.await("pay 21 "));

        // FlexionUtils is a singleton that setUp does not reset, so the Flexion flag is turned off
        // again at the end.
        FlexionUtils.getInstance().setIsFlexion(true);
        // Flexion pay answers state 9 here, with text starting "B".
        FennoLorSDK.flexionPay(activity, "cp-order-2", "game-order-2", "7", "USD", GEMS, "0.99", "ext", "memo", payListener);
        assertTrue(events.await("pay 9 ").startsWith("B"));
        FlexionUtils.getInstance().setIsFlexion(false);
    }
}
