package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennolor.sdk.util.AccountKey;

/**
 * Shown after a first guest login from the game: the guest may bind a Fennolor account to keep
 * the progress (extras "openid", "token"), or start playing as the guest. Either way the welcome
 * banner then reports the account to the game.
 */
public class ZLGuestLoginBindActivity extends ZLSDKActivity implements View.OnClickListener {

    private static final int REQUEST_BIND = 500001;

    private int bindIdentifier;
    private int startIdentifier;
    private AccountKey guestKey;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("zl_sdk_guest_login_bind_layout", "layout", getPackageName()));
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        guestKey = (AccountKey) intent.getSerializableExtra("accoutKey");
        // A bind from here is a guest bind, reported to the game with code 14.
        FennoLorSDK.saveBindGuestOpenid = intent.getStringExtra("openid");
        FennoLorSDK.saveBindGuestToken = intent.getStringExtra("token");

        bindIdentifier = getResources().getIdentifier("zl_sdk_guest_login_bind_bind_btn", "id", getPackageName());
        startIdentifier = getResources().getIdentifier("zl_sdk_guest_login_bind_start_btn", "id", getPackageName());
        ((TextView) findViewById(getResources().getIdentifier("zl_sdk_guest_login_bind_username", "id", getPackageName()))).setText(username);
        findViewById(bindIdentifier).setOnClickListener(this);
        findViewById(startIdentifier).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == bindIdentifier) {
            Intent intent = new Intent(this, ZLSDKBindFennolorAccountActivity.class);
            intent.putExtra("openid", FennoLorSDK.saveBindGuestOpenid);
            intent.putExtra("token", FennoLorSDK.saveBindGuestToken);
            startActivityForResult(intent, REQUEST_BIND);
        } else if (v.getId() == startIdentifier) {
            FennoLorSDK.showLoginDailog(1, username, guestKey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bind reply has saved the bound account as the current one.
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
            FennoLorSDK.showLoginDailog(FennoLorSDK.getAccountInfo().getShowType(key), FennoLorSDK.getAccountInfo().getShowName(key), key);
        }
    }
}
