/*
 * Shows a screen where the user picks one of the saved accounts and logs in again with its stored
 * token. onCreate picks a landscape or portrait layout, then finds the views, wires the clicks and
 * fills the list, in that order, because each step uses fields the one before it set. The current
 * account lives in curAccount; setUserLabelText sets it and the label together, and the Start Game
 * button reads it. Accounts are listed only if their show type is 1 or 3, and the first of these
 * becomes current. A missing token, a removed last account or "other login" all lead to
 * ZLSDKBindFennolorAccountActivity.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.adapters.ZLSDKSwitchFennolorAccountListAdapter;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ZLSDKSwitchFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener {

    /**
     * Resource ids resolved by name at runtime; onClick compares the clicked view's id against
     * these. getIdentifier returns 0 when no resource has that name.
     */
    private int backIdentifier;
    private int closeIdentifier;
    private int userPartIdentifier;
    private int otherLoginIdentifier;
    private int startGameIdentifier;
    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    private RelativeLayout mUserPartLayout;
    private TextView mUserLabel;
    private ImageView mUserListIcon;
    private ImageView mLogoImageView;
    private ImageView mIconImageView;
    /**
     * Drop-down state flipped by isShowAccountListView; false means the next toggle opens the
     * list.
     */
    private boolean isShowAccountList = false;
    private LinearLayout mAccountPart;
    private ListView mAccountList;
    private TextView mOtherLoginBtn;
    private TextView mStartGameBtn;

    /**
     * Account whose saved token startGame sends. It stays null until setUserLabelText runs, which
     * happens only if at least one account passes the show-type filter.
     */
    private AccountKey curAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout name depends on FennoLorSDK.isScreenLandscape(), so both layouts must define
        // the same view ids that initViews looks up.
        super.onCreate(savedInstanceState);
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_switch_fennolor_account_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_sdk_switch_fennolor_account_layout_portrait", "layout", getPackageName()));
        }
        initViews();
        initListeners();
        initData();
    }

    /**
     * Builds two parallel lists for the adapter: the display names, and the AccountKey at the same
     * index. Both come from FennoLorSDK.getAccountInfo() filtered by show type. For example, with
     * accounts A(type 1), B(type 2), C(type 3), the list shows A and C, and A becomes current.
     */
    private void initData() {
        List<String> contentList = new ArrayList<>();
        List<Object> valueList = new ArrayList<>();
        // True only until the first account passes the filter, so only that account sets the label
        // and curAccount.
        boolean isCurAccount = true;

        for (AccountKey accountKey : FennoLorSDK.getAccountInfo().getAccountList()) {
            int showType = FennoLorSDK.getAccountInfo().getShowType(accountKey);
            if (showType == SHOW_TYPE_TEMP_USER || showType == SHOW_TYPE_LOGIN_USER) {
                if (isCurAccount) {
                    isCurAccount = false;
                    setUserLabelText(accountKey);
                }
                if (AccountType.isGuestUser(accountKey.getAccountType())) {
                    contentList.add("" + FennoLorSDK.getAccountInfo().getShowName(accountKey));
                } else {
                    contentList.add(FennoLorSDK.getAccountInfo().getShowName(accountKey));
                }
                valueList.add(accountKey);
            }
        }
        final ZLSDKSwitchFennolorAccountListAdapter adapter = new ZLSDKSwitchFennolorAccountListAdapter(this, contentList, valueList);
        adapter.setItemClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemClickListener() {
            @Override
            public void itemClick(Object object) {
                if (object instanceof AccountKey) {
                    AccountKey accountKey = (AccountKey) object;
                    // Choosing the account that is already current only closes the list and leaves
                    // the label unchanged. Any other choice makes that account current, then
                    // closes the list.
                    if (!accountKey.equals(curAccount)) {
                        setUserLabelText(accountKey);
                    }
                    isShowAccountListView();
                }
            }
        });

        // Deleting asks for confirmation first. The message is the localized string with
        // ${userName} replaced by the account's show name.
        adapter.setItemDeleteClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemDeleteClickListener() {
            @Override
            public void itemDeleteClick(final int position, final Object object) {
                if (object instanceof AccountKey) {
                    final AccountKey accountKey = (AccountKey) object;
                    String userName = AccountType.isGuestUser(accountKey.getAccountType()) ?
                            "" + FennoLorSDK.getAccountInfo().getShowName(accountKey) : FennoLorSDK.getAccountInfo().getShowName(accountKey);
                    final ZLSDKDialog dialog = new ZLSDKDialog(ZLSDKSwitchFennolorAccountActivity.this);
                    dialog.setContent(getString(getResources().getIdentifier("plugin_new_dialog_switch_fennolor_account_content", "string", getPackageName())).replace("${userName}", userName));
                    dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            dialog.dismiss();
                            // Removes the row by its adapter position and then removes the account
                            // from the SDK store. The two can go out of step if the adapter holds
                            // a different list than the store.
                            adapter.deleteAccountData(position);
                            FennoLorSDK.getAccountInfo().removeAccountType(accountKey);
                            // Deleting a non-current account needs no further work. Deleting the
                            // current one needs a replacement, or the screen has nothing to log in
                            // with.
                            if (accountKey.equals(curAccount)) {
                                // This counts every stored account, including those with hidden
                                // show types. So a non-empty store can still hold no listable
                                // account, and the loop below covers that case.
                                if (FennoLorSDK.getAccountInfo().getAccountList().size() <= 0) {
                                    Intent intent = new Intent(ZLSDKSwitchFennolorAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    boolean isExist = false;
                                    // Picks the first stored account with show type 1 or 3 as the
                                    // new current one, the same rule initData uses.
                                    for (AccountKey accountKey : FennoLorSDK.getAccountInfo().getAccountList()) {
                                        int showType = FennoLorSDK.getAccountInfo().getShowType(accountKey);
                                        if (showType == SHOW_TYPE_TEMP_USER || showType == SHOW_TYPE_LOGIN_USER) {
                                            isExist = true;
                                            setUserLabelText(accountKey);
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        Intent intent = new Intent(ZLSDKSwitchFennolorAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        }
                    });
                    dialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {
                        @Override
                        public void onNoClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Setting the adapter last means both listeners are attached before any row is shown.
        mAccountList.setAdapter(adapter);
    }

    private void initListeners() {
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mUserPartLayout.setOnClickListener(this);
        mOtherLoginBtn.setOnClickListener(this);
        mStartGameBtn.setOnClickListener(this);
    }

    /**
     * The only show types this screen lists: temporary users (1) and logged-in users (3). Accounts
     * with other values are skipped.
     */
    private final static int SHOW_TYPE_TEMP_USER = 1;
    private final static int SHOW_TYPE_LOGIN_USER = 3;

    private void initViews() {
        // From API 28, lets the window draw into a short-edge display cutout so the layout fills
        // notched screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        View view = getWindow().getDecorView();
        int bgColor;
        // Context.getColor(int) exists only from API 23; older devices use the deprecated
        // Resources.getColor(int) to get the same white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bgColor = ZLSDKSwitchFennolorAccountActivity.this.getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName()));
            view.setBackgroundColor(bgColor);
        } else {
            bgColor = getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName()));
            view.setBackgroundColor(bgColor);
        }

        // These five ids are kept in fields because onClick needs them. Views that take no clicks
        // are looked up inline.
        backIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_back_btn", "id", getPackageName());
        closeIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_close_btn", "id", getPackageName());
        userPartIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_user_part", "id", getPackageName());
        otherLoginIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_other_login_btn", "id", getPackageName());
        startGameIdentifier = getResources().getIdentifier("zl_sdk_switch_fennolor_account_start_game_btn", "id", getPackageName());

        mBackBtn = (ImageView) findViewById(backIdentifier);
        mCloseBtn = (ImageView) findViewById(closeIdentifier);
        mUserPartLayout = (RelativeLayout) findViewById(userPartIdentifier);
        mUserLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_user_label", "id", getPackageName()));
        mUserListIcon = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_user_list", "id", getPackageName()));
        mAccountPart = (LinearLayout) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_account_part", "id", getPackageName()));
        mAccountList = (ListView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_account_list", "id", getPackageName()));
        // A height of zero hides the default dividers between account rows.
        mAccountList.setDividerHeight(0);
        mOtherLoginBtn = (TextView) findViewById(otherLoginIdentifier);
        mStartGameBtn = (TextView) findViewById(startGameIdentifier);
        mLogoImageView = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_logo", "id", getPackageName()));
        // ZLUIConfig fills the logo and icon views after they are found, so findViewById must
        // return them first.
        ZLUIConfig.getInstance().setSZNImageLogo(this, mLogoImageView);
        mIconImageView = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_fennolor_account_fennolor_icon", "id", getPackageName()));
        ZLUIConfig.getInstance().setSZNImageIcon(this, mIconImageView);
    }

    @Override
    public void onClick(View v) {
        // The ids come from runtime lookup rather than R constants, so an if-chain is used in
        // place of a switch on constant ids.
        int id = v.getId();
        if (id == backIdentifier) {
            onBackPressed();
        } else if (id == closeIdentifier) {
            finishAll();
        } else if (id == userPartIdentifier) {
            isShowAccountListView();
        } else if (id == otherLoginIdentifier) {
            // "Other login" leaves this screen for the bind screen and finishes it, so Back will
            // not return here.
            Intent intent = new Intent(ZLSDKSwitchFennolorAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
            startActivity(intent);
            finish();
        } else if (id == startGameIdentifier) {
            startGame();
        }
    }

    /**
     * Login flow: check the network, then checkSignature, then a loading dialog, device info, a
     * token check and an async POST. LoginWithTokenResponse handles the reply.
     */
    private void startGame() {
        if (!DeviceUtil.isNetworkAvailable(this)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // Everything after this runs only if checkSignature calls onResponse.
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                FennoLorSDK.showDailogLoading(ZLSDKSwitchFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
                // 构造info
                Hashtable<String, String> table = StringUtil.ofTable(
                        "memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
                        "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
                        "idfa", "");
                // Device info is sent as one JSON string in the "info" field. idfa is always empty
                // here.
                String info = JSONUtil.toJsonString(table);

                // 检测账号的token是否过期,如果过期则需要重新从聚合登陆
                String token = FennoLorSDK.getAccountInfo().getSaveToken(curAccount);
                // A null or empty saved token counts as expired. The loading dialog is closed
                // first, then the user is sent to the bind screen to log in again.
                if (token == null || token.equals("")) {
                    FennoLorSDK.closeDailog();
                    // If checkCurContext() returns false, the method returns without opening the
                    // bind screen.
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }
                    Intent intent = new Intent(ZLSDKSwitchFennolorAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
                    startActivity(intent);
                    finish();
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_token_outofdate"));
                    return;
                }

                // token没有过期,继续执行登录
                String openId = curAccount.getUserId();
                // 发送http请求
                final Hashtable<String, String> paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "sig", FennoLorSDK.getLocalSignature(),
                        "openid", openId,
                        "token", token,
                        "dev_id", FennoLorSDK.getDeviceId(),
                        "dev_type", DeviceUtil.getDeviceType(ZLSDKSwitchFennolorAccountActivity.this),
                        "dev_model", DeviceUtil.getDeviceModel(),
                        "dev_sys", DeviceUtil.getAndroidSysVersion(),
                        "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
                        "info", info != null ? info : "");
                // The handler is built with this activity so the login reply can act on it. The
                // request itself is posted from the UI thread.
                final LoginWithTokenResponse response = new LoginWithTokenResponse(ZLSDKSwitchFennolorAccountActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, response);
                    }
                });
            }
        });
    }

    /**
     * The only place curAccount is assigned. Use it rather than setting the field directly, so the
     * label always names the account that startGame will use.
     */
    private void setUserLabelText(AccountKey accountKey) {
        curAccount = accountKey;
        if (AccountType.isGuestUser(curAccount.getAccountType())) {
            mUserLabel.setText("" + FennoLorSDK.getAccountInfo().getShowName(curAccount));
        } else {
            mUserLabel.setText(FennoLorSDK.getAccountInfo().getShowName(curAccount));
        }
    }

    /**
     * Toggles between two states. Open: the account list is visible, the Other Login and Start
     * Game buttons are GONE, and the icon is show_list. Closed: the reverse, with the icon
     * close_list. Both drawables are loaded on every call, and only one of them is used.
     */
    private void isShowAccountListView() {
        Drawable closeListDrawable = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_fennolor_account_close_list", "drawable", getPackageName()));
        Drawable showListDrawable = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_fennolor_account_show_list", "drawable", getPackageName()));
        isShowAccountList = !isShowAccountList;
        if (isShowAccountList) {
            mOtherLoginBtn.setVisibility(View.GONE);
            mStartGameBtn.setVisibility(View.GONE);
            mAccountPart.setVisibility(View.VISIBLE);
            mUserListIcon.setImageDrawable(showListDrawable);
        } else {
            mOtherLoginBtn.setVisibility(View.VISIBLE);
            mStartGameBtn.setVisibility(View.VISIBLE);
            mAccountPart.setVisibility(View.GONE);
            mUserListIcon.setImageDrawable(closeListDrawable);
        }
    }

}
