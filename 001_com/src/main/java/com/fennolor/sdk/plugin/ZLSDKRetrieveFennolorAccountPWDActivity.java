/*
 * Resets an account password through an email captcha. onCreate picks a landscape or portrait
 * layout, initViews looks up every view by resource name at runtime, and initListeners wires back
 * and close to onClick and the code and confirm buttons to onTouch. Releasing the code button runs
 * getCode, which checks the address, the shared resend timer and the network, then
 * getVerificationCode posts for a random key and passes the next step to a
 * GetCaptchaRandKeyResponse. Releasing confirm runs confirmRetrieveAccount, which validates the
 * input, hashes and encrypts the password and posts it through commitNewPassword. Both requests
 * are sent only from inside the FennoLorSDK.checkSignature callback.
 */
package com.fennolor.sdk.plugin;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 找回通行证密码界面
 */
public class ZLSDKRetrieveFennolorAccountPWDActivity extends ZLSDKActivity implements View.OnClickListener, View.OnTouchListener {

    private EditText mEmailEdit;
    private EditText mCodeEdit;
    private EditText mPasswordEdit;

    private ImageView mBackBtn;
    private ImageView mCloseBtn;

    private TextView mCodeBtn;
    private TextView mConfirmBtn;

    /**
     * These ids are looked up by name in initViews and compared with View.getId in onClick and
     * onTouch. They stay 0 until initViews has run.
     */
    private int backIdentifier;
    private int closeIdentifier;
    private int codeBtnIdentifier;
    private int confirmBtnIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same orientation flag is read again in onTouch to pick the confirm button
        // backgrounds, so the layout and the backgrounds agree.
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_layout_portrait", "layout", getPackageName()));
        }

        // initViews must run first, because initListeners uses the view fields it fills.
        initViews();

        initListeners();
    }

    private void initListeners() {
        // Only the captcha and password fields get StringUtil key listeners; the email field keeps
        // its default input.
        mCodeEdit.setKeyListener(StringUtil.createCaptchaKeyFilter());
        mPasswordEdit.setKeyListener(StringUtil.createPasswordKeyFilter());

        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        // The code and confirm buttons use touch rather than click listeners, so onTouch can
        // switch their pressed and normal look itself before it starts the request.
        mCodeBtn.setOnTouchListener(this);
        mConfirmBtn.setOnTouchListener(this);
    }

    private void initViews() {
        // 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // From Android P, this lets the window draw into the display cutout along the short
            // edges.
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attr);
        }

        View rootView = getWindow().getDecorView();
        // Context.getColor(int) exists only from API 23 (M), so older devices use
        // Resources.getColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.setBackgroundColor(getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        } else {
            rootView.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }

        backIdentifier = getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_back_btn", "id", getPackageName());
        closeIdentifier = getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_close_btn", "id", getPackageName());
        codeBtnIdentifier = getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_code_btn", "id", getPackageName());
        confirmBtnIdentifier = getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_confirm_btn", "id", getPackageName());

        mBackBtn = (ImageView) findViewById(backIdentifier);
        mCloseBtn = (ImageView) findViewById(closeIdentifier);
        mEmailEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_email_edit", "id", getPackageName()));
        mCodeEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_code_edit", "id", getPackageName()));
        mCodeBtn = (TextView) findViewById(codeBtnIdentifier);
        mPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_password_edit", "id", getPackageName()));
        // The typeface is set back to the default and the password transformation is then applied,
        // so the field shows masked characters in the normal font.
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
        mPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        mConfirmBtn = (TextView) findViewById(confirmBtnIdentifier);

        // When the SZN flag is set, the description text is replaced with the SZN string. The null
        // check covers layouts that have no description view.
        if (FennoLorSDK.isSznFlag()) {
            TextView descriptionTextView = (TextView) findViewById(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_description", "id", getPackageName()));
            if (null != descriptionTextView) {
                descriptionTextView.setText(FennoLorSDK.getResourceString("plugin_new_retrieve_password_description_szn"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only back and close reach here. Back returns one screen through onBackPressed, while
        // close ends every SDK screen through finishAll.
        int id = v.getId();
        if (id == backIdentifier) {
            onBackPressed();
        } else if (id == closeIdentifier) {
            // 直接关闭所有界面
            finishAll();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // The drawables and colors are loaded again on every touch event. Landscape uses one pair
        // of backgrounds for both buttons, and portrait gives the confirm button its own pair.
        Drawable btnBg_normal = getResources().getDrawable(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_btn_normal", "drawable", getPackageName()));
        Drawable btnBg_press = getResources().getDrawable(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_btn_press", "drawable", getPackageName()));
        Drawable confirmBtnBg_normal = btnBg_normal, confirmBtnBg_press = btnBg_press;

        // 竖屏下确认按钮使用单独的背景
        if (!FennoLorSDK.isScreenLandscape()) {
            confirmBtnBg_normal = getResources().getDrawable(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_confirm_btn_normal_portrait", "drawable", getPackageName()));
            confirmBtnBg_press = getResources().getDrawable(getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_confirm_btn_press_portrait", "drawable", getPackageName()));
        }

        int colorWhite = getResources().getColor(getResources().getIdentifier("zl_sdk_text_white", "color", getPackageName()));
        int colorNormal = getResources().getColor(getResources().getIdentifier("zl_sdk_text_normal", "color", getPackageName()));

        // ACTION_DOWN only shows the pressed look. ACTION_UP restores the normal look and then
        // starts the request. Any other action on either button changes nothing.
        if (id == codeBtnIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
            mCodeBtn.setTextColor(colorWhite);
            mCodeBtn.setBackground(btnBg_press);
        } else if (id == codeBtnIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
            mCodeBtn.setTextColor(colorNormal);
            mCodeBtn.setBackground(btnBg_normal);

            getCode();
        } else if (id == confirmBtnIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
            mConfirmBtn.setTextColor(colorWhite);
            mConfirmBtn.setBackground(confirmBtnBg_press);
        } else if (id == confirmBtnIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
            mConfirmBtn.setTextColor(colorNormal);
            mConfirmBtn.setBackground(confirmBtnBg_normal);

            confirmRetrieveAccount();
        }

        // Returning true consumes every event of the gesture, so later events such as ACTION_UP
        // keep coming to this listener.
        return true;
    }

    /**
     * 确认找回通行证
     */
    private void confirmRetrieveAccount() {
        // Checks run in this order: captcha present, SDK context, password format, hashing,
        // network, and finally the email format. The first check that fails stops the method.
        String emailAddress = mEmailEdit.getText().toString();
        String captchaCode = mCodeEdit.getText().toString();
        if (captchaCode == null) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_captcha"));
            return;
        } else if (captchaCode.equals("")) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("input_verification_code"));
            return;
        }

        // A failed context check returns without a toast.
        if (!FennoLorSDK.checkCurContext()) {
            return;
        }
        String tempPassword = mPasswordEdit.getText().toString();

        // The same text is passed as both arguments, so the result depends only on the password
        // itself.
        if (!FormatCheck.checkPassword(tempPassword, tempPassword, this)) {
            LogUtil.LogE(" register UnionRSAUtil.RSAEncode error !");
            return;
        }

        // The MD5 hash is kept in tempPassword for the reset response handler. Only the
        // RSA-encrypted form, built with the app key and a timestamped version of the hash, is
        // sent to the server.
        tempPassword = MD5Util.MD5Encode(tempPassword, "");
        String sendPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(tempPassword));

        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // The email address is validated only here, after the password has been processed. Any
        // other input shows the invalid-input toast and sends nothing.
        if (StringUtil.isEmailAddr(emailAddress)) {
            // "email" and "emailcaptcha" become the request keys for the address and the code in
            // commitNewPassword.
            commitNewPassword(emailAddress, "email", captchaCode, "emailcaptcha", sendPassword, tempPassword, "/api/findpasswd_by_email");
        } else {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
        }
    }

    /**
     * 获取邮箱验证码
     */
    private void getCode() {
        String emailAddress = mEmailEdit.getText().toString();
        if (!FormatCheck.checkEmailAddress(emailAddress)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
            return;
        } else if (ButtonTimerUtil.timer_running_flag) {
            return;
        }

        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        getVerificationCode(mEmailEdit.getText().toString(), "email", "/api/get_rand_for_emailcaptcha", "/api/get_email_captcha", new ZLCallbackListener() {
            @Override
            public void onResponse(int code, String msg) {
                // The 30-second countdown starts whatever code and message the response reports.
                // The button shows the resend text until the countdown ends, then shows the
                // get-code text again.
                ButtonTimerUtil.startTimer(mCodeBtn, 30, FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
            }
        });
    }

    /**
     * Only the first of two requests is posted here, to url_get_randkey. The
     * GetCaptchaRandKeyResponse is given url_get_verification, the account, its type, the
     * operation name "getbackpasswd" and complete_callback for the follow-up step.
     */
    private void getVerificationCode(final String account_str, final String account_type,
                                     final String url_get_randkey, final String url_get_verification,
                                     final ZLCallbackListener complete_callback) {
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                // ofTable takes alternating keys and values. account_type is itself used as a key,
                // so for email the table holds "email" mapped to the address, with an empty
                // username.
                final Hashtable paramTable = StringUtil.ofTable("appid",
                        HttpConstant.getZlAppId(), "username", "", account_type, account_str,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "operation_name", "getbackpasswd", "sig", FennoLorSDK.getLocalSignature());

                final GetCaptchaRandKeyResponse httpcallbackresponse = new GetCaptchaRandKeyResponse(ZLSDKRetrieveFennolorAccountPWDActivity.this,
                        "", account_str,
                        account_type, url_get_verification,
                        "getbackpasswd", complete_callback);

                // The loading dialog is shown before the post, and the post itself is started
                // through runOnUiThread.
                FennoLorSDK.showDailogLoading(ZLSDKRetrieveFennolorAccountPWDActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey, paramTable, httpcallbackresponse);
                    }
                });
            }
        });
    }

    /**
     * rsaPassword is the value that is sent. tempPassword, the MD5 hash, goes only to
     * ReSetPasswordNewResponse together with the account.
     */
    private void commitNewPassword(final String account_str, final String account_type, final String captchaCode,
                                   final String captchaType, final String rsaPassword, final String tempPassword, final String url_commit_password) {
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                FennoLorSDK.showDailogLoading(ZLSDKRetrieveFennolorAccountPWDActivity.this, FennoLorSDK.getResourceMsg("info_msg_resetpassword"));

                // Both key names come from the caller. For email, the body holds appid, "email"
                // with the address, "emailcaptcha" with the code, "passwd" with the encrypted
                // password, device_uuid and sig.
                final Hashtable paramTable = StringUtil.ofTable("appid",
                        HttpConstant.getZlAppId(), account_type, account_str, captchaType,
                        captchaCode, "passwd", rsaPassword, "device_uuid",
                        FennoLorSDK.getDeviceId(), "sig", FennoLorSDK.getLocalSignature());

                final ReSetPasswordNewResponse httpcallbackresponse = new ReSetPasswordNewResponse(ZLSDKRetrieveFennolorAccountPWDActivity.this,
                        account_str, tempPassword);

                FennoLorSDK.showDailogLoading(ZLSDKRetrieveFennolorAccountPWDActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The full URL is the server base from HttpConstant with the API path
                        // appended, here /api/findpasswd_by_email.
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_commit_password, paramTable, httpcallbackresponse);
                    }
                });
            }
        });
    }
}
