/*
 * Shows which external login platforms are linked to the current account and lets the user link or
 * unlink each one. onCreate loads a layout chosen by orientation, and initViews looks up every
 * view, id and style by resource name. initListeners then wires the clicks, and initData takes the
 * account's token, openid and user data and passes them to refreshData. refreshData parses the
 * user data's bind list into the shared BindAccountUtil singleton, which refreshViews and
 * bindEvent read to paint the rows and decide on each tap. Unbound rows start the Fennolor bind
 * screen or a third-party login. Bound rows go through a confirm dialog to unBindPlatform, which
 * posts an unbind request after a signature check.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.BindAccountUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick tells views apart by comparing ids against
 * fields that are resolved by name at runtime, not against compiled R constants.
 */
public class ZLSDKBindAccountActivity extends ZLSDKActivity implements View.OnClickListener {
    private ImageView mLogoImageView;
    private ImageView mIconImageView;

    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    /**
     * Each platform has three views: a clickable row container, a label whose text and color show
     * the bind state, and a switch image. Only the label and switch change through setItemView.
     */
    private RelativeLayout mFacebookBtn;
    private TextView mFacebookLabel;
    private ImageView mFacebookSwitch;
    private RelativeLayout mGoogleBtn;
    private TextView mGoogleLabel;
    private ImageView mGoogleSwitch;
    private RelativeLayout mFennolorBtn;
    private TextView mFennolorLabel;
    private ImageView mFennolorSwitch;
    private RelativeLayout mTwitterBtn;
    private TextView mTwitterLabel;
    private ImageView mTwitterSwitch;
    private RelativeLayout mVKBtn;
    private TextView mVKLabel;
    private ImageView mVKSwitch;
    private RelativeLayout mInstagramBtn;
    private TextView mInstagramLabel;
    private ImageView mInstagramSwitch;
    private RelativeLayout mLineBtn;
    private TextView mLineLabel;
    private ImageView mLineSwitch;
    private RelativeLayout mKaKaoBtn;
    private TextView mKaKaoLabel;
    private ImageView mKaKaoSwitch;

    //About agreement view..
    private LinearLayout mProtocol;
    /**
     * Its image mirrors isAgreeProtocol and is redrawn both when the row is tapped and in
     * onResume.
     */
    private ImageView mProtocolCheckbox;
    private TextView mUserProtocol;

    /**
     * These ids are filled in initViews before initListeners runs, so they are set before any
     * click reaches onClick. If a resource name is not found, getIdentifier returns 0.
     */
    private int backIdentifier;
    private int closeIdentifier;
    private int facebookIdentifier;
    private int googleIdentifier;
    private int fennolorIdentifier;
    private int twitterIdentifier;
    private int vkIdentifier;
    private int instagramIdentifier;
    private int lineIdentifier;
    private int kaKaoIdentifier;

    private int protocolIdentifier;
    private int userProtocolIdentifier;

    /**
     * The select values style a bound row and the normal values style an unbound row; both are
     * resolved once in initViews.
     */
    private int itemSelectColor;
    private int itemNormalColor;

    private String itemBindText;
    private String itemUnbindText;

    private Drawable itemSelectSwitch;
    private Drawable itemNormalSwitch;

    /**
     * Set only by refreshData; token and user id are overwritten only by non-null values.
     * bindEvent needs both to be non-empty, and unBindPlatform reparses curUserData.
     */
    private String curToken;
    private String curUserId;
    private String curUserData;

    //is_agree_protocol
    private boolean isAgreeProtocol = true;


    /**
     * The order matters: the layout must be set before findViewById can work, views must exist
     * before listeners are attached, and initData runs last because refreshData repaints the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must define the same view ids, because initViews looks them up without
        // checking which layout was loaded.
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_bind_account_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_sdk_bind_account_layout_portrait", "layout", getPackageName()));
        }

        initViews();
        initListeners();
        initData();
    }

    /**
     * Fills the current account's token, openid and user data. Without saved account info or a
     * current account, it shows an error dialog, opens ZLSDKAccountActivity and finishes this
     * screen.
     */
    private void initData() {
        AccountSaveInfo accountInfo = FennoLorSDK.getAccountInfo();
        if (accountInfo == null) {

            FennoLorSDK.showDailogError(this,
                    FennoLorSDK.getResourceString("error_bind_nouser"), "", null);

            LogUtil.LogE(
                    "ZLSDKBindAccountActivity initData curAccount error!");

            // When called on the UI thread, runOnUiThread runs the Runnable at once, so the
            // account screen is started before finish.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ZLSDKBindAccountActivity.this, ZLSDKAccountActivity.class);
                    startActivity(intent);
                }
            });

            finish();
            return;
        }

        AccountKey curAccount = accountInfo.getCurAccount();
        if (curAccount == null) {

            FennoLorSDK.showDailogError(this,
                    FennoLorSDK.getResourceString("error_bind_nouser"), "", null);

            LogUtil.LogE(
                    "ZLSDKBindAccountActivity initData curAccount error!");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ZLSDKBindAccountActivity.this, ZLSDKAccountActivity.class);
                    startActivity(intent);
                }
            });

            finish();
            return;
        }

        // Reads the saved per-account map. The keys "token", "userid" and "userData" are the ones
        // this screen relies on.
        Map<String, String> accountMap = FennoLorSDK.getAccountInfo().getAccountMap(curAccount);
        String token = accountMap.get("token");
        String openid = accountMap.get("userid");
        String userdata = accountMap.get("userData");
        // FennoLorSDK.showBindInfo and GetAccountBindInfoResponse hand the values to show.
        if (getIntent().hasExtra("userData")) {
            // When the "userData" extra is present, all three values are replaced. A missing token
            // or openid extra yields null, which refreshData ignores rather than storing.
            token = getIntent().getStringExtra("token");
            openid = getIntent().getStringExtra("openid");
            userdata = getIntent().getStringExtra("userData");
        }

        refreshData(token, openid, userdata);
    }

    /**
     * Needs initViews to have run first; every listener is this activity, so all taps end up in
     * onClick.
     */
    private void initListeners() {
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mFacebookBtn.setOnClickListener(this);
        mGoogleBtn.setOnClickListener(this);
        mFennolorBtn.setOnClickListener(this);
        mTwitterBtn.setOnClickListener(this);
        mVKBtn.setOnClickListener(this);
        mInstagramBtn.setOnClickListener(this);
        mLineBtn.setOnClickListener(this);
        mKaKaoBtn.setOnClickListener(this);
        mProtocol.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);
    }

    private void initViews() {
        //Allow layout into the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only the window attributes are changed; the decor view background is set separately
            // below.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        final View decorView = getWindow().getDecorView();

        //版本适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor exists only from API 23, so older devices use the Resources call in
            // the else branch.
            decorView.setBackgroundColor(getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        } else {
            decorView.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }


        // Row and button ids are kept as fields because onClick compares against them. Labels and
        // switches are looked up once and kept only as views.
        backIdentifier = getResources().getIdentifier("zl_sdk_bind_account_back_btn", "id", getPackageName());
        closeIdentifier = getResources().getIdentifier("zl_sdk_bind_account_close_btn", "id", getPackageName());
        facebookIdentifier = getResources().getIdentifier("zl_sdk_bind_account_facebook", "id", getPackageName());
        googleIdentifier = getResources().getIdentifier("zl_sdk_bind_account_google", "id", getPackageName());
        fennolorIdentifier = getResources().getIdentifier("zl_sdk_bind_account_fennolor", "id", getPackageName());
        twitterIdentifier = getResources().getIdentifier("zl_sdk_bind_account_twitter", "id", getPackageName());
        vkIdentifier = getResources().getIdentifier("zl_sdk_bind_account_vk", "id", getPackageName());
        instagramIdentifier = getResources().getIdentifier("zl_sdk_bind_account_instagram", "id", getPackageName());
        lineIdentifier = getResources().getIdentifier("zl_sdk_bind_account_line", "id", getPackageName());
        kaKaoIdentifier = getResources().getIdentifier("zl_sdk_bind_account_kakao", "id", getPackageName());

        protocolIdentifier = getResources().getIdentifier("zl_sdk_bind_account_protocol", "id", getPackageName());
        userProtocolIdentifier = getResources().getIdentifier("zl_sdk_bind_account_user_protocol", "id", getPackageName());

        mBackBtn = findViewById(backIdentifier);
        mCloseBtn = findViewById(closeIdentifier);
        mFacebookBtn = findViewById(facebookIdentifier);
        mFacebookLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_facebook_label", "id", getPackageName()));
        mFacebookSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_facebook_switch", "id", getPackageName()));
        mGoogleBtn = findViewById(googleIdentifier);
        mGoogleLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_google_label", "id", getPackageName()));
        mGoogleSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_google_switch", "id", getPackageName()));
        mFennolorBtn = findViewById(fennolorIdentifier);
        mFennolorLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_label", "id", getPackageName()));
        mFennolorSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_switch", "id", getPackageName()));
        mTwitterBtn = findViewById(twitterIdentifier);
        mTwitterLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_twitter_label", "id", getPackageName()));
        mTwitterSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_twitter_switch", "id", getPackageName()));
        mVKBtn = findViewById(vkIdentifier);
        mVKLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_vk_label", "id", getPackageName()));
        mVKSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_vk_switch", "id", getPackageName()));
        mInstagramBtn = findViewById(instagramIdentifier);
        mInstagramLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_instagram_label", "id", getPackageName()));
        mInstagramSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_instagram_switch", "id", getPackageName()));
        mLineBtn = findViewById(lineIdentifier);
        mLineLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_line_label", "id", getPackageName()));
        mLineSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_line_switch", "id", getPackageName()));
        mKaKaoBtn = findViewById(kaKaoIdentifier);
        mKaKaoLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_kakao_label", "id", getPackageName()));
        mKaKaoSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_kakao_switch", "id", getPackageName()));

        mProtocol = findViewById(protocolIdentifier);
        mUserProtocol = findViewById(userProtocolIdentifier);
        mProtocolCheckbox = findViewById(getResources().getIdentifier("zl_sdk_bind_account_protocol_checkbox", "id", getPackageName()));


        // These six values are loaded once and reused by every setItemView call from refreshViews.
        itemNormalColor = getResources().getColor(getResources()
                .getIdentifier("zl_sdk_text_select", "color", getPackageName()));
        itemUnbindText = getResources().
                getString(getResources().getIdentifier("plugin_new_unbind_text", "string", getPackageName()));
        itemNormalSwitch = getResources().getDrawable(getResources()
                .getIdentifier("zl_sdk_bind_account_switch_normal",
                        "drawable", getPackageName()));

        itemSelectColor = getResources().getColor(getResources()
                .getIdentifier("zl_sdk_text_green", "color", getPackageName()));
        itemBindText = getResources().
                getString(getResources().getIdentifier("plugin_new_bind_text", "string", getPackageName()));
        itemSelectSwitch = getResources().getDrawable(getResources()
                .getIdentifier("zl_sdk_bind_account_switch_select",
                        "drawable", getPackageName()));

        //Show/Hide third-party logins
        HashMap<String, View> loginMap = new HashMap<>();
        // The Fennolor item is not in this map, so the hide config never hides it.
        loginMap.put(ThirdSDKUtils.PLATFORM_FB, mFacebookBtn);
        // Keys are the ThirdSDKUtils platform strings, the same ones bindEvent and BindAccountUtil
        // use.
        loginMap.put(ThirdSDKUtils.PLATFORM_GP, mGoogleBtn);
        loginMap.put(ThirdSDKUtils.PLATFORM_LINE, mLineBtn);
        loginMap.put(ThirdSDKUtils.PLATFORM_INSTAGRAM, mInstagramBtn);
        loginMap.put(ThirdSDKUtils.PLATFORM_TWITTER, mTwitterBtn);
        loginMap.put(ThirdSDKUtils.PLATFORM_VK, mVKBtn);
        loginMap.put(ThirdSDKUtils.PLATFORM_KAKAO, mKaKaoBtn);

        //Make the Instagram item visible before the hide config is applied
        mInstagramBtn.setVisibility(View.VISIBLE);
        ZLUIConfig.getInstance().checkHideThirdLogin(loginMap);

        //SZN logo and icon
        mLogoImageView = findViewById(getResources().getIdentifier("zl_sdk_bind_account_logo", "id", getPackageName()));
        // The logo and the Fennolor icon are filled by ZLUIConfig, not by the layout alone.
        ZLUIConfig.getInstance().setSZNImageLogo(this,mLogoImageView);
        mIconImageView = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_icon", "id", getPackageName()));
        ZLUIConfig.getInstance().setSZNImageIcon(this,mIconImageView);
        //Fennolor account - change text
        if (FennoLorSDK.isSznFlag()){
            // findViewById returns null when the loaded layout has no view with this id, so the
            // text change is skipped in that case.
            TextView fennolorBtnTxt = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_txt", "id", getPackageName()));
            if (fennolorBtnTxt!=null){
                fennolorBtnTxt.setText(FennoLorSDK.getResourceString("plugin_Archosaur_szn"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are checked in order: back and close first, then the eight platform rows, then the
        // protocol checkbox row and the link to the agreement text.
        int id = v.getId();

        if (id == backIdentifier) {
            onBackPressed();
        }else if (id == closeIdentifier){
            finishAll();
        } else if (id == facebookIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_FB);
        } else if (id == googleIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_GP);
        } else if (id == fennolorIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_ZL);
        } else if (id == twitterIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_TWITTER);
        } else if (id == vkIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_VK);
        } else if (id == instagramIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_INSTAGRAM);
        } else if (id == lineIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_LINE);
        }else if (id == kaKaoIdentifier){
            bindEvent(ThirdSDKUtils.PLATFORM_KAKAO);
        } else if (id == protocolIdentifier) {
            // Tapping the protocol row flips agreement and redraws the checkbox right away;
            // onResume redraws it again from the same field.
            isAgreeProtocol = !isAgreeProtocol;

            if (isAgreeProtocol) {
                mProtocolCheckbox.setImageDrawable(getResources()
                        .getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_select",
                                "drawable", getPackageName())));
            } else {
                mProtocolCheckbox.setImageDrawable(getResources()
                        .getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_normal",
                                "drawable", getPackageName())));
            }
        } else if (id == userProtocolIdentifier) {
            // Opens the agreement page; isAgreeProtocol is left unchanged.
            Intent intent = new Intent(this, ZLAgreementWebActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 不同平台账号绑定事件
     *
     * @param bindType 绑定类型-app
     */
    private void bindEvent(final String bindType) {
        // A null result means the platform has no entry in the singleton and is handled as
        // unbound, in the same way as false.
        Boolean isBind = BindAccountUtil.getInstance().get(bindType);

        if (isBind != null && isBind) {
            // Refuses to unlink the only linked platform, so the account keeps at least one way to
            // log in.
            if (isLastBindAccount()) {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("unbind_last_account_error"));
                return;
            }

            // Yes starts the unbind and then dismisses the dialog; No only dismisses it. Nothing
            // changes until the server call in unBindPlatform.
            final ZLSDKDialog dialog = new ZLSDKDialog(this);
            dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {
                @Override
                public void onYesClick() {
                    unBindPlatform(bindType);
                    dialog.dismiss();
                }
            });
            dialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {
                @Override
                public void onNoClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Binding needs the agreement to be accepted; the toast text is read from resources.
            if (!isAgreeProtocol) {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_agree_service"));
                return;
            }

            // Both values come from refreshData; without them neither the Fennolor screen nor the
            // third-party flow has an account to link to.
            if (TextUtils.isEmpty(curToken) || TextUtils.isEmpty(curUserId)) {
                FennoLorSDK.showShortToast("current user data is empty");
                return;
            }

            if (bindType.equals(ThirdSDKUtils.PLATFORM_ZL)) {
                // The Fennolor flow runs in its own activity, which gets the current openid and
                // token as extras.
                Intent intent = new Intent(this, ZLSDKBindFennolorAccountActivity.class);
                intent.putExtra("openid", curUserId);
                intent.putExtra("token", curToken);
                // Request code 500001 must match the check in onActivityResult, which reads the
                // token, openid and userData extras returned by the Fennolor bind screen.
                startActivityForResult(intent, 500001);
            } else {
                // The current account is passed to the third-party flow through these static
                // FennoLorSDK fields rather than as arguments to thirdLogin, so they are set before
                // it starts.
                FennoLorSDK.is_bind_account_flag = true;
                FennoLorSDK.is_guest_login_bind = false;
                FennoLorSDK.saveBindAccountOpenid = curUserId;
                FennoLorSDK.saveBindAccountToken = curToken;
                // The third-party login starts only after the four static fields above have been
                // set.
                ThirdSDKUtils.thirdLogin(this, bindType);
            }
        }
    }

    /**
     * Public entry that turns the user data string into bind flags. It keeps the non-null token
     * and openid, clears the singleton, and returns early on empty user data; in that case no
     * repaint is posted and the rows keep their current look.
     */
    public void refreshData(String token, String openid, String userdata) {
        if (token != null) {
            this.curToken = token;
        }

        if (openid != null) {
            this.curUserId = openid;
        }

        if (BindAccountUtil.getInstance().size() > 0) {
            // The singleton is cleared first so that platforms missing from the new data no longer
            // count as linked.
            BindAccountUtil.getInstance().clear();
        }

        if (TextUtils.isEmpty(userdata)) {
            return;
        }

        this.curUserData = userdata;

        try {
            //Only the first entry of the user data holds the bind list
            Map.Entry<String, String> keyEntry = JSONUtil.getStringMap(userdata).entrySet().iterator().next();
            // The entry's value is a list of JSON object strings, each holding a "showtype"
            // string. If parsing fails, the catch block toasts and returns without a repaint, and
            // flags added before the failure stay in the singleton.
            List<String> list = JSONUtil.getStringList(keyEntry.getValue());
            for (String keyStr : list) {
                JSONObject jsonObject = new JSONObject(keyStr);
                String showType = StringUtil.formatString(jsonObject.getString("showtype"));
                // Example: a list whose entries carry showtype 6 and 2 puts Facebook and Fennolor
                // into the singleton as true, and every other row shows as unbound.
                int showTypeInt = Integer.parseInt(showType);

                // Showtype mapping: 6 Facebook, 7 Google, below 4 Fennolor, 14 Twitter, 8 VK, 13
                // Instagram, 12 Line, 16 KaKao. Other values are ignored. This must stay in step
                // with unBindPlatform.
                if (showTypeInt == 6) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_FB, true);
                } else if (showTypeInt == 7 && FennoLorSDK.getIsNeedShowGooglePlay()) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_GP, true);
                } else if (showTypeInt < 4) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_ZL, true);
                } else if (showTypeInt == 14) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_TWITTER, true);
                } else if (showTypeInt == 8) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_VK, true);
                } else if (showTypeInt == 13) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_INSTAGRAM, true);
                } else if (showTypeInt == 12) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_LINE, true);
                } else if (showTypeInt == 16) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_KAKAO, true);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();

            FennoLorSDK.showShortToast("ZLSDKBindAccountActivity initData get bindInfo to json data error!");

            return;
        }

        // The repaint is posted so that it runs on the UI thread whatever thread called
        // refreshData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAllActivityViews();
            }
        });
    }

    /**
     * Resets all eight rows to the unbound style first, then restyles each platform the singleton
     * marks true. Rows for platforms that are now missing or false stay unbound.
     */
    public void refreshViews(){
        setItemView(mFacebookLabel, mFacebookSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mGoogleLabel, mGoogleSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mFennolorLabel, mFennolorSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mTwitterLabel, mTwitterSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mVKLabel, mVKSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mInstagramLabel, mInstagramSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mLineLabel, mLineSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mKaKaoLabel, mKaKaoSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);

        // Keys that match none of the eight platform strings are passed over.
        for (String key : BindAccountUtil.getInstance().keySet()) {
            if (key.equals(ThirdSDKUtils.PLATFORM_FB)) {
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_FB);

                if (isBind != null && isBind)
                    setItemView(mFacebookLabel, mFacebookSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            } else if (key.equals(ThirdSDKUtils.PLATFORM_GP)) {
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_GP);

                if (isBind != null && isBind)
                    setItemView(mGoogleLabel, mGoogleSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            } else if (key.equals(ThirdSDKUtils.PLATFORM_ZL)) {
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_ZL);

                if (isBind != null && isBind)
                    setItemView(mFennolorLabel, mFennolorSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            } else if (key.equals(ThirdSDKUtils.PLATFORM_TWITTER)) {
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_TWITTER);

                if (isBind != null && isBind)
                    setItemView(mTwitterLabel, mTwitterSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            } else if (key.equals(ThirdSDKUtils.PLATFORM_VK)) {
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_VK);

                if (isBind != null && isBind)
                    setItemView(mVKLabel, mVKSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            } else if (key.equals(ThirdSDKUtils.PLATFORM_INSTAGRAM)) {
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_INSTAGRAM);

                if (isBind != null && isBind)
                    setItemView(mInstagramLabel, mInstagramSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            } else if (key.equals(ThirdSDKUtils.PLATFORM_LINE)){
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_LINE);

                if (isBind != null && isBind)
                    setItemView(mLineLabel, mLineSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            }else if (key.equals(ThirdSDKUtils.PLATFORM_KAKAO)){
                Boolean isBind = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_KAKAO);

                if (isBind != null && isBind)
                    setItemView(mKaKaoLabel, mKaKaoSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
            }
        }
    }

    /**
     * Applies one style to a row: label color and text, then the switch image. It expects the
     * label and switch views to be non-null.
     */
    private void setItemView(TextView itemLabel, ImageView itemSwitch, int txtColor, String txtHint, Drawable drawable) {
        itemLabel.setTextColor(txtColor);
        itemLabel.setText(txtHint);
        itemSwitch.setImageDrawable(drawable);
    }

    /**
     * 是否是最后可绑定账号
     */
    private boolean isLastBindAccount() {
        // Fewer than two entries means at most one linked platform, so unlinking is refused
        // without scanning.
        if (BindAccountUtil.getInstance().size() <= 1) {
            return true;
        }

        int boundCount = 0;
        // Only true values are counted, because size also counts entries stored as false. Example:
        // {FB true, GP false, ZL false} counts 1 and returns true, while {FB true, ZL true}
        // returns false when the second true is found.
        for (String key : BindAccountUtil.getInstance().keySet()) {
            Boolean isBind = BindAccountUtil.getInstance().get(key);

            if (isBind != null && isBind)
                boundCount++;

            if (boundCount >= 2)
                return false;
        }

        return true;
    }

    /**
     * Maps the platform to its showtype and finds the matching entry in curUserData to get that
     * link's token and openid. It then checks the signature and posts the unbind request.
     */
    private void unBindPlatform(final String curBindType) {
        // The default of 1 also covers any bind type not listed below, so an unknown type is
        // treated as a Fennolor unbind.
        int showType = 1;

        if (curBindType.equals(ThirdSDKUtils.PLATFORM_FB)) {
            showType = 6;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_GP)) {
            showType = 7;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_ZL)) {
            showType = 1;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_TWITTER)) {
            showType = 14;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_VK)) {
            showType = 8;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_INSTAGRAM)) {
            showType = 13;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_LINE)) {
            showType = 12;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_KAKAO)) {
            showType = 16;
        }

        try {
            String token = "", openid = "", showname = "";
            boolean found = false;

            // Reparses the same first-entry list that refreshData read from curUserData; a parse
            // failure ends in the catch block below.
            Map.Entry<String, String> keyEntry = JSONUtil.getStringMap(curUserData).entrySet().iterator().next();
            List<String> list = JSONUtil.getStringList(keyEntry.getValue());
            for (String keyStr : list) {
                JSONObject jsonObject = new JSONObject(keyStr);

                int showTypeInt = Integer.parseInt(StringUtil.formatString(jsonObject.getString("showtype")));
                // Token and openid are read from every visited entry, so after a loop with no
                // match they hold the last entry's values; the !found reset below clears them.
                token = StringUtil.formatString(jsonObject.getString("token"));
                openid = StringUtil.formatString(jsonObject.getString("openid"));

                // A third-party type must match its showtype exactly. The Fennolor type (1) matches
                // the first entry with showtype 1 to 3, and only that case reads showname.
                // Example: unbinding Facebook looks for showtype 6; unbinding Fennolor accepts 1, 2
                // or 3.
                if (showType > 4 && showType == showTypeInt) {
                    // showType is greater than 4 for every third-party platform, so this branch
                    // never fires for the Fennolor value 1.
                    found = true;
                    break;
                } else if (showTypeInt > 0 && showType == 1 && showTypeInt < 4) {
                    showname = StringUtil.formatString(jsonObject.getString("showname"));
                    found = true;
                    break;
                }
            }

            //No matching bind entry: nothing to unbind
            if (!found) {
                // Clearing both values sends the code to the error toast below instead of sending
                // a request for an unrelated entry.
                token = "";
                openid = "";
            }

            if (token != null && !TextUtils.isEmpty(token) &&
                    openid != null && !TextUtils.isEmpty(openid)) {

                final String curBindOpenId = openid;
                final String curBindToken = token;
                final String curUserName = showname;

                // The request is built only inside this callback, after the signature check, so
                // getLocalSignature is read then.
                FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {


                    @Override
                    public void onResponse() {

                        String sign = FennoLorSDK.getLocalSignature();
                        // The server gets bindtype as the platform string, not the showtype
                        // number; showType is used only to find the entry. "info" is always sent
                        // empty.
                        final Hashtable paramTable =
                                StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
                                        "openid", curBindOpenId,
                                        "sig", sign,
                                        "token", curBindToken,
                                        "bindtype", curBindType,
                                        "dev_id", FennoLorSDK.getDeviceId(),
                                        "info", "");

                        // The loading dialog appears before the request is posted; the response
                        // object gets this activity and the unbound account's showname.
                        FennoLorSDK.showDailogLoading(ZLSDKBindAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));

                        // curUserName is empty unless a Fennolor entry was unbound.
                        final UnBindAccountResponse response = new UnBindAccountResponse(ZLSDKBindAccountActivity.this, curUserName);

                        ZLSDKBindAccountActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The unbind endpoint is the configured server URL with
                                // "/account2/unbind_account" appended.
                                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() +
                                        "/account2/unbind_account", paramTable, response);
                            }
                        });
                    }
                });
            } else {
                FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : token and openid error!");

                LogUtil.LogE(FennoLorSDK.TAG + "ZLBindAccountActivity    unBindPlatform : token and openid error!");
            }
        } catch (Exception err) {
            // Any JSON, number-format or lookup error during matching ends here, with a toast and
            // a log line, and no request is sent.
            err.printStackTrace();

            FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : params info error!");

            LogUtil.LogE(FennoLorSDK.TAG + "ZLBindAccountActivity    unBindPlatform : params info error!");
        }
    }

    //load user_protocol status when resume...
    @Override
    protected void onResume() {
        // The checkbox image is set again from isAgreeProtocol each time the screen returns, for
        // example after the agreement page closes.
        super.onResume();

        if (isAgreeProtocol) {
            mProtocolCheckbox.setImageDrawable(getResources()
                    .getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_select",
                            "drawable", getPackageName())));
        } else {
            mProtocolCheckbox.setImageDrawable(getResources()
                    .getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_normal",
                            "drawable", getPackageName())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 500001 results with non-empty token and openid reach refreshData. An empty token or
        // openid returns early and also skips the forward to ZLThirdParty below. All other
        // results, including 500001 with null data, are forwarded to ZLThirdParty's
        // onActivityResult.
        if (requestCode == 500001) {
            if (data != null) {
                String token = data.getStringExtra("token");
                String openid = data.getStringExtra("openid");

                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)) {
                    return;
                }
                // The user data from the result replaces the bind flags, and rows are repainted
                // from the newly parsed list.
                refreshData(token, openid, data.getStringExtra("userData"));
            }
        }

        //绑定第三方
        ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);

    }
}
