package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Test-only hooks into the billing stand-in: forget every purchase, or make billing flows paid. */
public final class StandInBilling {
    private StandInBilling() {}

    public static void reset() {
        PurchaseStore.clear();
    }

    public static void setPaid(boolean paid) {
        PurchaseStore.paid = paid;
    }

    /** A purchase the store never made. */
    public static Purchase unknownPurchase(String sku) throws JSONException {
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", "unknown-token")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "");
    }
}
