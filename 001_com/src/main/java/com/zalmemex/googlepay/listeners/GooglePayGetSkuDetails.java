package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.SkuDetails;

/**
 * Answer of a single product lookup; details is null when the product was found neither as inapp nor as
 * subs.
 */
public interface GooglePayGetSkuDetails {
    void getSkuDetails(SkuDetails details);
}
