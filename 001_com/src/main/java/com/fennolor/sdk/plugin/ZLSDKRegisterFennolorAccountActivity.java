/*
 * Registers a new account in one of two forms, username with password and confirmation or email
 * with emailed code and password, or binds a new account to the openid and token passed in the
 * starting intent. onCreate picks the layout by orientation, resolves every view by resource name
 * and reads the intent to set bind mode. The tab clicks flip isUserPart, which decides which form
 * registerFennolorAccount reads. The register and code buttons act on touch release, and only
 * while isAgreeProtocol is set. Each network path first runs FennoLorSDK.checkSignature, then
 * posts asynchronously with a response object handling the reply; bindFinish returns a bind result
 * to the caller.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Serves as its own click and touch listener: tabs, protocol row and agreement link use clicks,
 * while the two action buttons use touch so they can swap between pressed and normal backgrounds.
 */
public class ZLSDKRegisterFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * True while the username form is current and false for the email form; it decides which
     * fields registerFennolorAccount reads and validates. It starts true, so the username form is
     * assumed on entry.
     */
    private boolean isUserPart = true;

    /**
     * Gate for both action buttons in onTouch. It starts true, is flipped by each tap on the
     * protocol row, and onResume redraws the icon from it.
     */
    private boolean isAgreeProtocol = true;

    /**
     * Set by initData only when the intent carries both a non-empty openid and token; it sends
     * registration to the bind endpoint instead of plain registration.
     */
    private boolean isBindAccount = false;


    /**
     * Openid and token from the starting intent, used only in bind mode; either is null when its
     * extra is absent.
     */
    private String userId = null;
    private String token = null;

    private ImageView mCloseBtn;
    private ImageView mBackBtn;

    private LinearLayout mEmail;
    private LinearLayout mUser;

    private TextView mEmailLabel;
    private View mEmailUnderline;

    private TextView mUserLabel;
    private View mUserUnderline;

    private EditText mEmailNameEdit;
    private RelativeLayout mEmailName;
    private EditText mEmailCodeEdit;
    private RelativeLayout mEmailCode;
    private EditText mEmailPasswordEdit;
    private RelativeLayout mEmailPassword;

    private EditText mUserNameEdit;
    private RelativeLayout mUserName;
    private EditText mUserPasswordEdit;
    private RelativeLayout mUserPassword;
    private EditText mUserAgainPasswordEdit;
    private RelativeLayout mUserAgainPassword;

    private TextView mEmailCodeBtn;
    private TextView mRegisterBtn;

    private LinearLayout mProtocol;
    private ImageView mProtocolIcon;
    private TextView mUserProtocol;

    /**
     * Resource IDs resolved by name in initViews and kept so onClick and onTouch can compare
     * v.getId() against them. They hold 0 until initViews runs, and getIdentifier also returns 0
     * for a missing name.
     */
    private int backIdentifier;
    private int closeIdentifier;
    private int emailIdentifier;
    private int userIdentifier;
    private int emailCodeIdentifier;
    private int registerIdentifier;
    private int protocolIdentifier;
    private int userProtocolIdentifier;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name in the host package at runtime, so a resource with that
        // exact name must exist for both orientations; a missing name yields 0, which is not a
        // valid layout.
        if(FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_register_fennolor_account_layout_landscape",
                    "layout", getPackageName()));
        }else{
            setContentView(getResources().getIdentifier("zl_sdk_register_fennolor_account_layout_portrait",
                    "layout", getPackageName()));
        }
        // Views must be looked up after setContentView and before listeners are attached, since
        // initListeners dereferences the fields that initViews fills.
        initViews();
        initListeners();

        // Intent extras are read last; nothing in view or listener setup depends on bind mode.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Absent extras give null, which TextUtils.isEmpty treats as empty, so bind mode needs
        // both extras present and non-empty.
        userId = intent.getStringExtra("openid");
        token = intent.getStringExtra("token");
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            isBindAccount = true;
        }
    }

    private void initListeners() {
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);

        mEmail.setOnClickListener(this);
        mUser.setOnClickListener(this);

        // The two action buttons get touch listeners rather than click listeners, so onTouch can
        // show the pressed background on down and act on up.
        mEmailCodeBtn.setOnTouchListener(this);
        mRegisterBtn.setOnTouchListener(this);

        mProtocol.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);

    }

    private void initViews() {
        // From API 28 the window may draw into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        View decorView = getWindow().getDecorView();
        // Context.getColor exists only from API 23, so older devices use the Resources overload
        // with the same color name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setBackgroundColor(getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        } else {
            decorView.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }


        backIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_back_btn", "id", getPackageName());
        closeIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_close_btn", "id", getPackageName());
        emailIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_email", "id", getPackageName());
        userIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_user", "id", getPackageName());
        emailCodeIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_email_code_btn", "id", getPackageName());
        registerIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_user_register_btn", "id", getPackageName());
        protocolIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol", "id", getPackageName());
        userProtocolIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_user_protocol", "id", getPackageName());

        mBackBtn = (ImageView) findViewById(backIdentifier);
        mCloseBtn = (ImageView) findViewById(closeIdentifier);
        mEmail = (LinearLayout) findViewById(emailIdentifier);
        mEmailLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_label", "id", getPackageName()));
        mEmailUnderline = findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_underline", "id", getPackageName()));
        mUser = (LinearLayout) findViewById(userIdentifier);
        mUserLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_label", "id", getPackageName()));
        mUserUnderline = findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_underline", "id", getPackageName()));

        mUserName = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_name", "id", getPackageName()));
        mUserNameEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_name_edit", "id", getPackageName()));

        mEmailName = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_name", "id", getPackageName()));
        mEmailNameEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_name_edit", "id", getPackageName()));


        mUserPassword = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_password", "id", getPackageName()));
        mUserPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_password_edit", "id", getPackageName()));
        // Each password field gets the default typeface and a masking transformation; the same
        // pair of calls is repeated for all three password fields.
        mUserPasswordEdit.setTypeface(Typeface.DEFAULT);
        mUserPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        mEmailCode = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_code", "id", getPackageName()));
        mEmailCodeEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_code_edit", "id", getPackageName()));
        mEmailCodeBtn = (TextView) findViewById(emailCodeIdentifier);


        mUserAgainPassword = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_again_password", "id", getPackageName()));
        mUserAgainPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_again_password_edit", "id", getPackageName()));
        mUserAgainPasswordEdit.setTypeface(Typeface.DEFAULT);
        mUserAgainPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        mEmailPassword = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_password", "id", getPackageName()));
        mEmailPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_password_edit", "id", getPackageName()));
        mEmailPasswordEdit.setTypeface(Typeface.DEFAULT);
        mEmailPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        mRegisterBtn = (TextView) findViewById(registerIdentifier);

        mProtocol = (LinearLayout) findViewById(protocolIdentifier);
        mProtocolIcon = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_icon", "id", getPackageName()));
        mUserProtocol = (TextView) findViewById(userProtocolIdentifier);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All four colors are resolved on every click, whichever view was tapped.
        int selectColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_select", "color", getPackageName()));
        int normalColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_normal", "color", getPackageName()));
        int grayColor = getResources().getColor(getResources().getIdentifier("zl_sdk_gray", "color", getPackageName()));
        int darkColor = getResources().getColor(getResources().getIdentifier("zl_sdk_dark", "color", getPackageName()));
        // Back closes only this screen, while close calls finishAll, inherited from the base
        // activity.
        if(id == backIdentifier){
            onBackPressed();
        } else if (id == closeIdentifier) {
            finishAll();
        } else if (id == emailIdentifier) {
            // Acts only when switching away from the username form, so a repeat tap on the email
            // tab changes nothing. The tapped label takes zl_sdk_text_normal with a zl_sdk_dark
            // underline, the other takes zl_sdk_text_select with zl_sdk_gray, then the three email
            // rows are shown and the three username rows hidden.
            if(isUserPart){
                isUserPart = false;

                mEmailLabel.setTextColor(normalColor);
                mEmailUnderline.setBackgroundColor(darkColor);

                mUserLabel.setTextColor(selectColor);
                mUserUnderline.setBackgroundColor(grayColor);

                mEmailName.setVisibility(View.VISIBLE);
                mEmailCode.setVisibility(View.VISIBLE);
                mEmailPassword.setVisibility(View.VISIBLE);

                mUserName.setVisibility(View.GONE);
                mUserPassword.setVisibility(View.GONE);
                mUserAgainPassword.setVisibility(View.GONE);
            }
        } else if (id == userIdentifier) {
            // Mirror of the email branch: it restores the username rows and colors, and runs only
            // when the email form is current.
            if(!isUserPart){
                isUserPart = true;
                mUserLabel.setTextColor(normalColor);
                mUserUnderline.setBackgroundColor(darkColor);

                mEmailLabel.setTextColor(selectColor);
                mEmailUnderline.setBackgroundColor(grayColor);
                mUserName.setVisibility(View.VISIBLE);
                mUserPassword.setVisibility(View.VISIBLE);
                mUserAgainPassword.setVisibility(View.VISIBLE);

                mEmailName.setVisibility(View.GONE);
                mEmailCode.setVisibility(View.GONE);
                mEmailPassword.setVisibility(View.GONE);
            }
        } else if (id == protocolIdentifier) {

            // Both icons are loaded on each tap. The flag is flipped first and the icon drawn from
            // its new value, so true becomes false and the normal icon shows, and a second tap
            // brings back the select icon.
            Drawable zl_sdk_register_fennolor_account_protocol_normal = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_normal","drawable",getPackageName()));
            Drawable zl_sdk_register_fennolor_account_protocol_select = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_select","drawable",getPackageName()));

            isAgreeProtocol = !isAgreeProtocol;
            if(isAgreeProtocol){
                mProtocolIcon.setImageDrawable(zl_sdk_register_fennolor_account_protocol_select);
            }else{
                mProtocolIcon.setImageDrawable(zl_sdk_register_fennolor_account_protocol_normal);
            }
        } else if (id == userProtocolIdentifier) {
            // Opens the agreement page; when this screen comes back, onResume redraws the protocol
            // icon.
            Intent intent = new Intent(this, ZLAgreementWebActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Without agreement, every touch event on either button shows the toast and returns false,
        // so neither the pressed look nor the action happens.
        if (!isAgreeProtocol) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_agree_service"));
            return false;
        }

        int id = v.getId();

        // Landscape drawables are loaded first and replaced by the portrait ones when the screen
        // is not landscape; both buttons share the same pair.
        Drawable zl_sdk_register_fennolor_account_btn_normal = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_btn_normal","drawable",getPackageName()));
        Drawable zl_sdk_register_fennolor_account_btn_press = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_btn_press","drawable",getPackageName()));
        if(!FennoLorSDK.isScreenLandscape()) {
            zl_sdk_register_fennolor_account_btn_normal = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_btn_normal_portrait","drawable",getPackageName()));
            zl_sdk_register_fennolor_account_btn_press = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_btn_press_portrait","drawable",getPackageName()));
        }
        int normalColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_normal", "color", getPackageName()));
        int whiteColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_white", "color", getPackageName()));

        // Only DOWN and UP are handled: DOWN shows the pressed look, UP restores it and fires the
        // action, so one tap runs the action once. Other actions, such as MOVE, leave the button
        // unchanged.
        if(id == registerIdentifier && event.getAction() == MotionEvent.ACTION_DOWN){

            mRegisterBtn.setBackground(zl_sdk_register_fennolor_account_btn_press);
            mRegisterBtn.setTextColor(whiteColor);

        }else if(id == registerIdentifier && event.getAction() == MotionEvent.ACTION_UP){

            mRegisterBtn.setBackground(zl_sdk_register_fennolor_account_btn_normal);
            mRegisterBtn.setTextColor(normalColor);

            registerFennolorAccount();

        }else if(id == emailCodeIdentifier && event.getAction() == MotionEvent.ACTION_DOWN){

            mEmailCodeBtn.setBackground(zl_sdk_register_fennolor_account_btn_press);
            mEmailCodeBtn.setTextColor(whiteColor);

        }else if(id == emailCodeIdentifier && event.getAction() == MotionEvent.ACTION_UP){

            mEmailCodeBtn.setBackground(zl_sdk_register_fennolor_account_btn_normal);
            mEmailCodeBtn.setTextColor(normalColor);

            getEmailCode();

        }
        // Returning true consumes the gesture, so these buttons rely on this method alone for
        // their actions.
        return true;
    }

    private void getEmailCode() {
        // Checks run in order: email format, then a running resend countdown, then network. Each
        // failure returns before any request is made.
        String email_address = mEmailNameEdit.getText().toString();

        //检测邮箱时候正确
        if(!FormatCheck.checkEmailAddress(email_address)){
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
            return;
        }

        //倒计时未结束时不重复获取
        if (ButtonTimerUtil.timer_running_flag) {
            return;
        }


        //网络未打开
        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(FennoLorSDK.TAG + " register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // The randkey URL is called first and the captcha URL is handed on to the response object.
        // The resend countdown starts only when complete_callback's onResponse runs, with a count
        // of 30, the resend label and the default label.
        getVerificationCode (email_address, "email", "/api/get_rand_for_emailcaptcha","/api/get_email_captcha", new ZLCallbackListener() {
            @Override
            public void onResponse(int type, String backData) {
                ButtonTimerUtil.startTimer(mEmailCodeBtn, 30, FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
            }
        });

    }

    /**
     * Runs the captcha request inside FennoLorSDK.checkSignature so the local signature is read
     * only in its callback. account_type doubles as a parameter key: in the email flow the table
     * maps "email" to the address. The loading dialog is shown before the post and is not
     * dismissed in this method.
     */
    private void getVerificationCode(final String account_str, final String account_type,final String url_get_randkey,final String url_get_verification, final ZLCallbackListener complete_callback) {
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                final Hashtable paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "username", ""
                        , account_type, account_str,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "operation_name", "register",
                        "sig", FennoLorSDK.getLocalSignature());

                // Receives this activity, the account and its type, the captcha URL, the operation
                // name "register" and complete_callback for the follow-up step.
                final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(ZLSDKRegisterFennolorAccountActivity.this, "", account_str, account_type,
                        url_get_verification, "register", complete_callback);
                FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
                // The async post is queued on the UI thread, so it starts there whatever thread
                // runs the signature callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey,
                                paramTable, response);
                    }
                });
            }
        });
    }

    private void registerFennolorAccount() {
        String username;
        // Stays empty in username mode, so the "code" parameter is sent empty there.
        String email_verification_code = "";
        String user_pwd_clear;
        // Username mode checks the username format, then the password against its confirmation;
        // these failures only log here.
        if(isUserPart){
            username = mUserNameEdit.getText().toString();
            user_pwd_clear = mUserPasswordEdit.getText().toString();
            String user_again_pwd_clear = mUserAgainPasswordEdit.getText().toString();

            //用户名为空判断处理
            if (!FormatCheck.checkUsername(username)) {
                LogUtil.LogE(" register checkUsername error !");
                return;
            }

            //密码判断处理
            if (!FormatCheck.checkPassword(user_pwd_clear, user_again_pwd_clear, this)) {
                LogUtil.LogE(" register checkPassword error !");
                return;
            }


        }else{
            // Email mode uses the address as the account name and takes the code and password from
            // the email rows.
            username = mEmailNameEdit.getText().toString();
            email_verification_code = mEmailCodeEdit.getText().toString();
            user_pwd_clear = mEmailPasswordEdit.getText().toString();

            //邮箱格式判断处理
            if (!FormatCheck.checkEmailAddress(username)) {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
                return;
            }

            // The captcha format is checked locally before any request.
            if(!FormatCheck.checkCaptchaAddress(email_verification_code)){
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_captcha"));
                return;
            }

            //密码判断处理
            if (!FormatCheck.checkPassword(user_pwd_clear, user_pwd_clear, this)) {
                LogUtil.LogE(" register checkPassword error !");
                return;
            }


        }
        // Runs after the per-mode checks as a final guard against an empty name, showing the
        // username-null message.
        if (TextUtils.isEmpty(username)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }

        final String post_name = username;
        // The clear password is MD5-hashed, passed through RSAUtil.getPasswordWithTime and
        // RSA-encoded with the app key; only this encoded value goes into the request tables.
        final String post_user_pwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(user_pwd_clear, "")));

        // Kept only for RegisterResponse in the plain registration path.
        final String post_user_pwd_clear = user_pwd_clear;
        final String post_user_voucher = email_verification_code;

        //网络未打开
        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // Both paths run inside the signature check callback. They differ in endpoint, in the
        // openid and token parameters, and in the response handler.
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                if (isBindAccount) {
                    //检查token，userID是否非空
                    if (token != null && userId != null && !token.isEmpty() && !userId.isEmpty()) {
                        FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
                        final Hashtable paramTable = StringUtil.ofTable(
                                "appid", HttpConstant.getZlAppId(),
                                "sig", FennoLorSDK.getLocalSignature(),
                                "name", post_name,
                                "passwd", post_user_pwd,
                                "code", post_user_voucher,
                                "dev_id", FennoLorSDK.getDeviceId(),
                                "dev_type", DeviceUtil.getDeviceType(ZLSDKRegisterFennolorAccountActivity.this),
                                "openid", userId,
                                "token", token,
                                "info", "");

                        // When the intent's token and openid equal the pair FennoLorSDK saved for
                        // guest binding, the static is_guest_login_bind flag is set before the
                        // request, marking this as a guest bind for any code that reads that flag.
                        if (token.equals(FennoLorSDK.saveBindGuestToken) && userId.equals(FennoLorSDK.saveBindGuestOpenid)) {
                             //游客绑定进入绑定流程
                            FennoLorSDK.is_guest_login_bind  = true;
                        }

                        // Bind replies go to UserCenterBindFennolorAccountResponse, which gets
                        // only this activity.
                        final UserCenterBindFennolorAccountResponse response = new UserCenterBindFennolorAccountResponse(ZLSDKRegisterFennolorAccountActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_new_account",
                                        paramTable, response);
                            }
                        });
                    } else {
                        //取消界面
                        finish();
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
                    }
                } else {
                    // Plain registration sends the same fields without openid and token, posted to
                    // user_register.
                    FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
                    final Hashtable paramTable = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId(),
                            "sig", FennoLorSDK.getLocalSignature(),
                            "name", post_name,
                            "passwd", post_user_pwd,
                            "code", post_user_voucher,
                            "dev_id", FennoLorSDK.getDeviceId(),
                            "dev_type", DeviceUtil.getDeviceType(ZLSDKRegisterFennolorAccountActivity.this),
                            "info", "");

                    // RegisterResponse gets the name and the clear password, while the request
                    // itself carries only the encoded password.
                    final RegisterResponse response = new RegisterResponse(ZLSDKRegisterFennolorAccountActivity.this, post_name, post_user_pwd_clear);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/user_register",
                                    paramTable, response);
                        }
                    });
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The protocol icon is redrawn from isAgreeProtocol on every resume, including the first
        // one after onCreate, so the icon matches the flag whatever the layout draws at first.
        Drawable zl_sdk_register_fennolor_account_protocol_normal = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_normal","drawable",getPackageName()));
        Drawable zl_sdk_register_fennolor_account_protocol_select = getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_select","drawable",getPackageName()));

        if(isAgreeProtocol){
            mProtocolIcon.setImageDrawable(zl_sdk_register_fennolor_account_protocol_select);
        }else{
            mProtocolIcon.setImageDrawable(zl_sdk_register_fennolor_account_protocol_normal);
        }
    }

    /**
     * Returns a bind result: with a non-empty token and openid it sets RESULT_OK with token,
     * openid and userData extras and finishes, and a caller that started this screen for a result
     * reads them there. Otherwise it logs, shows the message and leaves the screen open. userData
     * is passed through unchecked and may be null.
     */
    public void bindFinish(String token, final String openid,String userData) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openid)) {
            Intent data = new Intent();
            data.putExtra("token", token);
            data.putExtra("openid", openid);
            data.putExtra("userData", userData);
            setResult(RESULT_OK, data);

            ZLSDKRegisterFennolorAccountActivity.this.finish();
        } else {
            LogUtil.LogE("bind account info is wrong!");
            FennoLorSDK.showShortToast("bind account info is wrong!");
        }
    }

}
