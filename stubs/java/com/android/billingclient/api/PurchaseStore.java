// Part of the Google Play Billing stand-in: the purchases this device's store account owns, by type.
// Normal flows never fill it and `paid` is never set by them, so the stand-in answers unpaid; only code
// among the tests (in this package) may add a purchase or set `paid` to make a billing flow succeed.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseStore {
    static volatile boolean paid;
    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();
    private static int orders;

    private PurchaseStore() {}

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = OWNED.get(type);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    static synchronized Purchase find(String type, String sku) {
        for (Purchase p : owned(type)) {
            if (p.getSku().equals(sku)) {
                return p;
            }
        }
        return null;
    }

    static synchronized Purchase add(String type, String sku, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++orders))
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId)
                    .put("acknowledged", false);
            Purchase p = new Purchase(json.toString(), "");
            OWNED.computeIfAbsent(type, t -> new ArrayList<>()).add(p);
            return p;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean remove(String type, String token) {
        List<Purchase> list = OWNED.get(type);
        return list != null && list.removeIf(p -> p.getPurchaseToken().equals(token));
    }

    static synchronized boolean acknowledge(String token) {
        List<Purchase> list = OWNED.get(BillingClient.SkuType.SUBS);
        for (int i = 0; list != null && i < list.size(); i++) {
            Purchase p = list.get(i);
            if (p.getPurchaseToken().equals(token)) {
                try {
                    JSONObject json = new JSONObject(p.getOriginalJson()).put("acknowledged", true);
                    list.set(i, new Purchase(json.toString(), p.getSignature()));
                    return true;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }

    static synchronized void clear() {
        OWNED.clear();
        paid = false;
    }
}
