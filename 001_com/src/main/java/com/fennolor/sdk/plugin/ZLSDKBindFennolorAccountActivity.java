/*
 * Shows an account form that either logs in with a username and password or, when started with
 * "openid" and "token" extras, binds those credentials to that existing account. onCreate picks a
 * layout, and initViews, initListeners and initData then run in that order. initData sets
 * isBindAccount from the extras, which decides which endpoint loginEvent posts to and whether the
 * register screen is started for a result. onTouch gives buttons a pressed look and runs their
 * action on release. A register result flows through onActivityResult into bindFinish, which
 * returns token, openid and userData to the caller as RESULT_OK.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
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
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class ZLSDKBindFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener,View.OnTouchListener
{

	/**
	 * View ids are resolved by resource name at runtime; onClick and onTouch compare clicked view
	 * ids against these fields, so initViews must fill them before any input arrives.
	 */
	private int backIdentifier;
	private int closeIdentifier;
	private int registerIdentifier;
	private int loginIdentifier;
	private int forgetPasswordIdentifier;
	
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private TextView mRegisterBtn;
	private TextView mLoginBtn;
	private TextView mForgetPassword;
	private ImageView mLogoImageView;
	
	/**
	 * True only when both extras are non-empty; it selects the bind endpoint over login and makes
	 * the register screen return its result here.
	 */
	private boolean isBindAccount = false;
	private String userId = null;
	private String token = null;
	/**
	 * Request code that onActivityResult matches to recognise the result of the register screen
	 * started in bind mode.
	 */
	private int requestBindRegisterFennolor = 2001 ;
	
	@Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        
        // Both layouts are looked up with the same id names in initViews, so each must define
        // every one of them.
        if ( FennoLorSDK.isScreenLandscape() )
        {
            setContentView( getResources().getIdentifier( "zl_sdk_bind_fennolor_account_layout_landscape", "layout", getPackageName() ) );
        }
        else
        {
            setContentView( getResources().getIdentifier( "zl_sdk_bind_fennolor_account_layout_portrait", "layout", getPackageName() ) );
        }
        
        // Order matters: initListeners and initData dereference view fields that initViews
        // assigns, so running them first would throw a NullPointerException.
        initViews();
        initListeners();
        initData();
    }
	
	private void initData() {
		Intent intent = this.getIntent();
		// Example: openid "u1" and token "t1" give bind mode with the forgot-password link hidden;
		// if either is missing or empty, the screen stays in plain login mode.
		userId = intent.getStringExtra("openid");
        token = intent.getStringExtra("token");
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)){
			isBindAccount = true;
			mForgetPassword.setVisibility(View.GONE);
		}
	}
	
	/**
     * 初始化绑定监听器
     */
	private void initListeners() {
		mBackBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		
		// setKeyListener replaces the fields' key handling with the listeners StringUtil builds,
		// so those listeners decide which typed input each field accepts.
		mAccountEdit.setKeyListener(StringUtil.createAccountKeyFilter());
		mPasswordEdit.setKeyListener(StringUtil.createPasswordKeyFilter());
		
		// Touch rather than click listeners let one handler draw the pressed state on ACTION_DOWN
		// and run the action on ACTION_UP.
		mRegisterBtn.setOnTouchListener(this);
		mLoginBtn.setOnTouchListener(this);
		mForgetPassword.setOnTouchListener(this);
		
	}
	
	/**
     * 初始化控件
     */
	private void initViews() {
		
        // From API 28 the window may draw into a display cutout on the short edges.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
        {
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes ( layoutParams );
        }
		
        
        View content = this.getWindow().getDecorView();
        // Context.getColor exists only from API 23; older devices use Resources.getColor with the
        // same colour resource.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            content.setBackgroundColor(getColor(getResources()
                    .getIdentifier("zl_sdk_white", "color", getPackageName())));
        } else {
            content.setBackgroundColor(getResources()
                    .getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }
		
		backIdentifier = this.getResources ().getIdentifier ( "zl_sdk_bind_fennolor_account_back_btn", "id", this.getPackageName () );
		closeIdentifier = this.getResources ().getIdentifier ( "zl_sdk_bind_fennolor_account_close_btn", "id", this.getPackageName () );
		registerIdentifier = this.getResources ().getIdentifier ( "zl_sdk_bind_fennolor_account_register_btn", "id", this.getPackageName () );
		loginIdentifier = this.getResources ().getIdentifier ( "zl_sdk_bind_fennolor_account_login_btn", "id", this.getPackageName () );
		forgetPasswordIdentifier = this.getResources ().getIdentifier ( "zl_sdk_bind_fennolor_account_forget_password", "id", this.getPackageName () );
		
		mBackBtn = (ImageView)this.findViewById (backIdentifier);
		mCloseBtn = (ImageView)this.findViewById (closeIdentifier);
		mAccountEdit = (EditText)findViewById(this.getResources().getIdentifier ( "zl_sdk_bind_fennolor_account_account_edit", "id", this.getPackageName () ));
		mPasswordEdit = (EditText)findViewById(this.getResources().getIdentifier ( "zl_sdk_bind_fennolor_account_password_edit", "id", this.getPackageName () ));
		mPasswordEdit.setTypeface(Typeface.DEFAULT);
		// The transformation method masks the typed characters while the field keeps the default
		// typeface.
		mPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
		mRegisterBtn = (TextView)findViewById(registerIdentifier);
		mLoginBtn = (TextView)findViewById(loginIdentifier);
		mForgetPassword = (TextView)findViewById(forgetPasswordIdentifier);
		
		mLogoImageView = (ImageView)findViewById(this.getResources().getIdentifier ( "zl_sdk_bind_fennolor_account_logo", "id", this.getPackageName () ));
        ZLUIConfig.getInstance().setSZNImageLogo(this,mLogoImageView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back returns through onBackPressed; close calls finishAll from the base activity
		// instead.
		if(id == backIdentifier){
			onBackPressed();
		}else if(id == closeIdentifier){
			finishAll();
		}
	}
	
	// 点击效果
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 按钮按下文字颜色值
        int color;
        // 按下文字颜色值
        int clickColor;
        // 默认文字颜色值
        int defaultColor;
        // 按下效果背景drawable
        Drawable background;
        // 默认背景drawable
        Drawable defaultBackground;

        // 获取色值
        color = this.getResources().getColor(this
                .getResources().getIdentifier ( "zl_sdk_text_white", "color", this.getPackageName ()));
        // Colours and drawables are fetched again by name on every touch event.
        clickColor = this.getResources().getColor(this
                .getResources().getIdentifier ( "zl_sdk_text_select", "color", this.getPackageName ()));
        defaultColor = this.getResources().getColor(this
                .getResources().getIdentifier ( "zl_sdk_text_normal", "color", this.getPackageName ()));

        // 获取Drawable
        background = this.getResources().getDrawable(this
                .getResources().getIdentifier ( "zl_sdk_bind_fennolor_account_btn_press", "drawable", this.getPackageName ()));
        defaultBackground = this.getResources().getDrawable(this
                .getResources().getIdentifier ( "zl_sdk_bind_fennolor_account_btn_normal", "drawable", this.getPackageName ()));

        // Each button gets its pressed look on ACTION_DOWN; on ACTION_UP the normal look is
        // restored first and then its action runs.
        int id = v.getId();
        
        // 注册
        if(id == registerIdentifier && event.getAction () == MotionEvent.ACTION_DOWN){
            mRegisterBtn.setBackground (background);
            mRegisterBtn.setTextColor(color);
        }else if(id == registerIdentifier && event.getAction () == MotionEvent.ACTION_UP){
            mRegisterBtn.setBackground (defaultBackground);
            mRegisterBtn.setTextColor(defaultColor);
            // In bind mode the register screen receives the token and openid and is started for a
            // result that comes back through onActivityResult; otherwise it is started with no
            // result expected.
            if(isBindAccount) {
            	Intent intent = new Intent(this, ZLSDKRegisterFennolorAccountActivity.class);
            	intent.putExtra("token", token);
            	intent.putExtra("openid", userId);
            	startActivityForResult(intent, requestBindRegisterFennolor);
            }else {
	            startActivity ( new Intent(this,ZLSDKRegisterFennolorAccountActivity.class) );
            }
             
        } else if (id == loginIdentifier && event.getAction () == MotionEvent.ACTION_DOWN){
            mLoginBtn.setBackground (background);
            mLoginBtn.setTextColor(color);
        } else if (id == loginIdentifier && event.getAction () == MotionEvent.ACTION_UP){
            mLoginBtn.setBackground (defaultBackground);
            mLoginBtn.setTextColor (defaultColor);
            loginEvent();

        } else if (id == forgetPasswordIdentifier && event.getAction () == MotionEvent.ACTION_DOWN){
            mForgetPassword.setTextColor(clickColor);
        } else if (id == forgetPasswordIdentifier && event.getAction () == MotionEvent.ACTION_UP){
            mForgetPassword.setTextColor(defaultColor);
            startActivity (new Intent(this,ZLSDKRetrieveFennolorAccountPWDActivity.class) );
        }
    	// Returning true consumes every touch, so the views' own click handling never runs and
    	// these actions come only from this method.
    	return true;
    }
    
    /**
     * 登录事件
     */
    private void loginEvent() {
    	// 检查context
        if (! FennoLorSDK.checkCurContext() ){
            // If FennoLorSDK rejects the current context, nothing happens and no message is shown.
            return;
        }

        // 点击登录时,先去输入框的值,然后判断值是否为空
        final String username = mAccountEdit.getText ().toString ();
        final String password = mPasswordEdit.getText ().toString ();

        // Checks run in order (username, password, network), so only the first failure is reported
        // as a toast.
        if (StringUtil.isEmpty (username)){
            FennoLorSDK.showShortToast (FennoLorSDK.getResourceString ( "error_msg_input_username" ));

            return;
        }

        if (StringUtil.isEmpty (password)){
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString ( "error_msg_input_password" ));
            return;
        }

        // 检查网络连接
        if (! DeviceUtil.isNetworkAvailable ( this ) ){
        	LogUtil.LogE ( " loginButton isNetworkAvailable error !" );
        	FennoLorSDK.showShortToast ( FennoLorSDK.getResourceString ( "info_msg_has_no_network" ) );
            return;
        }
        
        
        // The request is built inside the callback that checkSignature calls, so nothing is sent
        // unless that callback fires.
        FennoLorSDK.checkSignature ( new ZLGetHttpInfoCallbackListener () {
			
			@Override
			public void onResponse() {
				FennoLorSDK.showDailogLoading(ZLSDKBindFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
				
				// The info JSON carries memory, network access and an empty idfa; if it comes back
				// null, an empty string is sent in its place.
				String  infoString = JSONUtil.toJsonString ( StringUtil.ofTable(
	                      "memory",DeviceUtil.getSystemMemory (FennoLorSDK.mContext),
	                      "network_access",DeviceUtil.getNetworkAccess (FennoLorSDK.mContext),
	                      "idfa","")
	        	);
				// Both branches encode the password the same way: an MD5Util digest, passed
				// through RSAUtil.getPasswordWithTime, then RSA-encoded with the app key. Bind
				// also sends token and openid, while login sends device type, model, system
				// version and carrier instead.
				if(isBindAccount) {
					// The extras are checked again inside the callback; if either is missing, the
					// screen closes with a login error toast and no request is sent.
					if(token == null || userId == null || token.isEmpty() || userId.isEmpty()) {
						ZLSDKBindFennolorAccountActivity.this.finish();
						FennoLorSDK.showShortToast( FennoLorSDK.getResourceString ( "error_msg_login_error" ) );
						return;
					}
					// 绑定请求url
					String bindUrl = HttpConstant.getZlSvrUrl () + "/account2/bind_with_passwd";
		            // 绑定请求的参数
		            final Hashtable requestParams = StringUtil.ofTable(
		                    "appid", HttpConstant.getZlAppId (),
		                    "sig", FennoLorSDK.getLocalSignature (),
		                    "name", username,
		                    "passwd", RSAUtil.RSAEncode(HttpConstant.getAppKey (), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, ""))),
		                    "dev_id",FennoLorSDK.getDeviceId(),
		                    "token",token,
		                    "openid",userId,
		                    "info",infoString != null ? infoString : "");
		            // The guest-bind flag is set only when both token and openid match the values
		            // FennoLorSDK saved for the guest. A match on one alone leaves the flag
		            // unchanged.
		            if(token.equals(FennoLorSDK.saveBindGuestToken)
		              && userId.equals(FennoLorSDK.saveBindGuestOpenid)){
		              // The flag is set before the request is posted, so it is already true when
		              // the response handler runs.
		              FennoLorSDK.is_guest_login_bind = true;
		            }
		            // The handler is given this activity and receives the asynchronous bind
		            // response.
		            final UserCenterBindFennolorAccountResponse response = new UserCenterBindFennolorAccountResponse(ZLSDKBindFennolorAccountActivity.this);
		            ZLSDKBindFennolorAccountActivity.this.runOnUiThread (new Runnable() {
		                @Override
		                public void run() {
		                    // The anonymous Runnable captures bindUrl and requestParams; the post
		                    // itself is issued from the UI thread whatever thread delivered
		                    // onResponse.
		                    HttpUtil.httpPostAsync (bindUrl, requestParams, response);
		                }
		            });
				}else {
					// 登录请求的url
					 String loginUrl = HttpConstant.getZlSvrUrl () + "/account2/login_with_passwd";
		            // 登录请求的参数
		            final Hashtable requestParams = StringUtil.ofTable(
		                    "appid", HttpConstant.getZlAppId (),
		                    "sig", FennoLorSDK.getLocalSignature (),
		                    "name", username,
		                    "passwd", RSAUtil.RSAEncode(HttpConstant.getAppKey (), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, ""))),
		                    "dev_id",FennoLorSDK.getDeviceId(),
		                    "dev_type",DeviceUtil.getDeviceType(ZLSDKBindFennolorAccountActivity.this),
		                    "dev_model",DeviceUtil.getDeviceModel (),
		                    "dev_sys",DeviceUtil.getAndroidSysVersion (),
		                    "dev_carrier",DeviceUtil.getDeviceCarrier (FennoLorSDK.mContext),
		                    "info",infoString != null ? infoString : ""
		                );
		            // LoginWithPwdResponse receives the login reply; login mode makes no setResult
		            // call here.
		            final LoginWithPwdResponse response = new LoginWithPwdResponse(ZLSDKBindFennolorAccountActivity.this);
		           
		            ZLSDKBindFennolorAccountActivity.this.runOnUiThread (new Runnable() {
		                @Override
		                public void run() {
		                    HttpUtil.httpPostAsync (loginUrl, requestParams, response);
		                }
		            });
				}
			}
		});
    }
    
    
    /**
     * Both token and openid must be non-empty; an empty openid, for example, only logs and shows a
     * toast, and the screen stays open. On success, userData is passed on even if null.
     */
    public void bindFinish(String token,String openid,String userData){
    	if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid) ) {
    		LogUtil.LogE ( "bind account info is wrong!");
    		FennoLorSDK.showShortToast ( "bind account info is wrong!" );
    	}else {
    		Intent intent = new Intent();
    		intent.putExtra("token", token);
    		intent.putExtra("openid", openid);
    		intent.putExtra("userData", userData);
        	setResult(Activity.RESULT_OK, intent);
        	finish();
    	}
    }
    
    //注册/登录绑定完成之后返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only results from the bind-mode register screen are handled, and resultCode is not
       // checked. A missing data Intent or an empty token or openid leaves this screen open and
       // unchanged.
       if (requestCode == requestBindRegisterFennolor) {
    	   if (data != null){
    		   String token = data.getStringExtra("token");
        	   String openid = data.getStringExtra("openid");
        	   if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openid)) {
        		   this.bindFinish(token, openid,data.getStringExtra("userData"));
        	   }
    	   }
       }
    }
    
}
