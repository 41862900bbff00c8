/*
 * Drives GooglePayManager through init, product lookup, purchase listing, consume and pay. Each
 * callback is recorded as a short string in events, and the latest lists and pay info are kept in
 * fields for the asserts. The manager is a singleton, so setUp clears it before each test. Billing
 * answers arrive through the main looper, so every async step idles the looper before asserting.
 */
package com.zalmemex.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.StandInBilling;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    private static final String GEMS = "com.seldenia.burger.gems60";
    private static final String MONTH_CARD = "com.seldenia.burger.monthcard";
    private final List<String> events = new ArrayList<>();
    private List<Purchase> purchased;
    private List<SkuDetails> details;
    private GooglePayInfo payInfo;
    private Activity activity;
    private GooglePayManager manager;

    /**
     * Records each callback as a string such as "pay -1", or "consume -1" followed by the sku.
     * Tests compare the whole list or read its last entry, since init adds entries of its own.
     */
    private final GooglePayCallBack callBack = new GooglePayCallBack() {
        public void onGooglePayInit(int code) { events.add("init " + code); }
        public void onPay(int code, Purchase purchase, GooglePayInfo info) { events.add("pay " + code); payInfo = info; }
        public void onConsume(int code, Purchase purchase) { events.add("consume " + code + " " + purchase.getSku()); }
        public void onQueryPurchasedList(List<Purchase> list) { events.add("purchased"); purchased = list; }
        public void onQueryDetailsList(List<SkuDetails> list) { events.add("details"); details = list; }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the static field single by reflection before getInstance is called, so a manager
        // initialized by an earlier test does not carry over into this one.
        Field single = GooglePayManager.class.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null);
        StandInBilling.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = GooglePayManager.getInstance();
    }

    private void init() {
        manager.initGooglePay(activity, Arrays.asList(GEMS, "com.seldenia.burger.gems300"), Arrays.asList(MONTH_CARD), callBack);
        // The billing client posts its answers to the main looper, so the init callback has not
        // fired until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsReadyOnceAndWithoutActivityFails() {
        // With no activity, init -1 is already recorded without idling the looper, and the manager
        // stays uninitialized.
        manager.initGooglePay(null, null, null, callBack);
        assertEquals(Arrays.asList("init -1"), events);
        assertFalse(manager.isGooglePayInit());

        events.clear();
        init();
        assertEquals(Arrays.asList("init 0"), events);
        assertTrue(manager.isGooglePayInit());
        // The month card was passed in init's second list, and its details come back with type
        // subs.
        assertEquals("subs", manager.getCurSkuDetails().get(MONTH_CARD).getType());
    }

    @Test
    public void productDetailsAreGivenForTheListedIdsOfTheAskedType() {
        init();
        // The test expects only the month card back. Yearcard is asked for but not returned, and
        // the gems id, given to init among the first-list products, is dropped from a subscription
        // query.
        manager.queryProductDetails(activity, GooglePayManager.SUBS, Arrays.asList(MONTH_CARD, "yearcard", GEMS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, details.size());
        assertEquals(MONTH_CARD, details.get(0).getSku());
        assertEquals("$9.99", details.get(0).getPrice());
    }

    @Test
    public void nothingIsOwnedWhileUnpaid() {
        init();
        manager.queryGooglePayPurchases(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchased.isEmpty());
    }

    @Test
    public void consumingAPurchaseTheStoreNeverMadeFails() throws Exception {
        init();
        // The test expects a consume the billing client has no record of to come back as -1, still
        // naming the purchase's sku.
        manager.consumePurchase(activity, StandInBilling.unknownPurchase(GEMS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("consume -1 " + GEMS, events.get(events.size() - 1));
    }

    @Test
    public void aPurchaseAttemptAnswersUnpaid() {
        init();
        manager.pay(activity, GEMS, "bill-1", "order-1", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pay -1", events.get(events.size() - 1));
        assertEquals(GEMS, payInfo.getProductId());
        // 3 is BILLING_UNAVAILABLE, the code the billing client gives when no payment has been
        // marked as made.
        assertEquals("3", payInfo.getMsgCode());
        manager.queryGooglePayPurchases(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchased.isEmpty());
    }
}
