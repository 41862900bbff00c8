package com.fennolor.sdk.plugin;

import android.os.Bundle;

import com.fennolor.WebViewActivity;
import com.fennolor.sdk.constant.HttpConstant;

/**
 * The user agreement page: the SDK's web view screen showing the address the game gave to
 * FennoLorSDK.setAgreementUrl.
 */
public class ZLAgreementWebActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "SimpleURL");
        getIntent().putExtra("url", HttpConstant.getAgreementUrl());
        super.onCreate(savedInstanceState);
    }
}
