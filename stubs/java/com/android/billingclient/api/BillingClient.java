// Stand-in for Google Play Billing's BillingClient (3.x, SkuDetails era). Billing is a store service that
// is not rebuilt: this client connects at once, answers product details from its store listing and
// answers unpaid: no billing flow ends in a purchase. Owned purchases come only from PurchaseStore, which
// normal flows never fill. Results are posted to the main looper, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one ready flag, set only inside the posted connect callback. Until the looper runs that
 * callback, the other calls answer SERVICE_DISCONNECTED, and async answers reach their listeners
 * only when the looper runs again. Unlike Play Billing, it never calls
 * onBillingServiceDisconnected, shows no purchase screen and ignores the context given to
 * newBuilder.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing 3.x also refuses to build unless enablePendingPurchases was called; here
         * that call does nothing, and only the listener is checked.
         */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        // Only the subscriptions feature is known here, while Play Billing also recognizes other
        // feature types.
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            final BillingResult r = disconnected();
            main.post(() -> listener.onSkuDetailsResponse(r, null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails listed = SkuDetails.listed(sku, params.getSkuType());
            if (listed != null) {
                details.add(listed);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /** Unpaid: the flow ends with BILLING_UNAVAILABLE unless a test set PurchaseStore.paid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult r;
        List<Purchase> bought = null;
        SkuDetails sku = params.getSkuDetails();
        if (!ready) {
            r = disconnected();
        } else if (sku == null) {
            r = result(BillingResponseCode.DEVELOPER_ERROR, "No product given.");
        } else if (PurchaseStore.find(sku.getType(), sku.getSku()) != null) {
            r = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else if (!PurchaseStore.paid) {
            r = result(BillingResponseCode.BILLING_UNAVAILABLE, "No payment was made: billing stand-in.");
        } else {
            r = result(BillingResponseCode.OK, "");
            bought = new ArrayList<>();
            bought.add(PurchaseStore.add(sku.getType(), sku.getSku(),
                    params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
        }
        final List<Purchase> list = bought;
        main.post(() -> purchasesListener.onPurchasesUpdated(r, list));
        return r;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult r = !ready ? disconnected()
                : PurchaseStore.remove(SkuType.INAPP, token) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        main.post(() -> listener.onConsumeResponse(r, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final BillingResult r = !ready ? disconnected()
                : PurchaseStore.acknowledge(params.getPurchaseToken()) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        main.post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), PurchaseStore.owned(skuType));
    }
}
