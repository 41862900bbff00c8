package com.fennolor.sdk.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennolor.WebViewActivity;
import com.fennolor.sdk.constant.HttpConstant;

/**
 * The user center page of the account server, for the logged-in account (extras "token" and
 * "userid"), at the server's user center address or at the path given as "urlfunadd".
 */
public class ZLUserCenterWebActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra("urlfunadd");
        if (TextUtils.isEmpty(path)) {
            path = "/usercenter2/getusercenterjsp";
        }
        Uri url = Uri.parse(HttpConstant.getZlSvrUrl() + path).buildUpon()
                .appendQueryParameter("appid", HttpConstant.getZlAppId())
                .appendQueryParameter("openid", getIntent().getStringExtra("userid"))
                .appendQueryParameter("token", getIntent().getStringExtra("token"))
                .appendQueryParameter("sig", FennoLorSDK.getLocalSignature())
                .build();
        getIntent().putExtra("type", "SimpleURL");
        getIntent().putExtra("url", url.toString());
        super.onCreate(savedInstanceState);
    }
}
