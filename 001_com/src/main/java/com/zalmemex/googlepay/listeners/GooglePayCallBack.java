package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalmemex.googlepay.GooglePayInfo;

import java.util.List;

/**
 * Results of GooglePayManager. onGooglePayInit: 0 ready, -1 failed, -2 billing unavailable. onPay: 0
 * purchased, 1 pending, -1 failed, -2 cancelled, -3 already owned. onConsume: 0/-1 consume, 10/11
 * acknowledge. The two lists are null on failure.
 */
public interface GooglePayCallBack {
    void onGooglePayInit(int code);

    void onPay(int code, Purchase purchase, GooglePayInfo info);

    void onConsume(int code, Purchase purchase);

    void onQueryPurchasedList(List<Purchase> purchaseList);

    void onQueryDetailsList(List<SkuDetails> detailsList);
}
