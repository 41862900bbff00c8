/*
 * Shows an account-switch screen with sign-in rows for third-party platforms, the Fennolor account
 * and guest play, plus back and close buttons and a user-agreement checkbox. onCreate inflates a
 * portrait or landscape layout found by resource name. initViews then resolves every view and id
 * by name, and initListeners wires them, so the two must run in that order. Row presses go through
 * onTouch, which highlights a row on press and, on release, hands off to thirdLoginEvent,
 * fennolorLoginEvent or guestLoginEvent. All of these are blocked while agreeUserAgreement is
 * false. Results that come back to this activity through onActivityResult are forwarded to
 * ZLThirdParty.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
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
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Uses finishAll from ZLSDKActivity for the close button. It listens for clicks on the navigation
 * and agreement views, and for raw touch events on the sign-in rows.
 */
public class ZLSDKSwitchAccountActivity extends ZLSDKActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Each platform row has four fields: the container that receives touches, its view id resolved
	 * at runtime for matching in onTouch, the label whose color shows the pressed state, and the
	 * arrow image swapped between normal and pressed drawables.
	 */
	private RelativeLayout mSignFacebookBtn;
	private int signFacebookIdentifier;
	private TextView mSignFacebookLabel;
	private ImageView mSignFacebookNext;
	
	private RelativeLayout mSignGoogleBtn;
	private int signGoogleIdentifier;
	private TextView mSignGoogleLabel;
	private ImageView mSignGoogleNext;
	
	private RelativeLayout mSignFennolorBtn;
	private int signFennolorIdentifier;
	private TextView mSignFennolorLabel;
	private ImageView mSignFennolorNext;
	
	private RelativeLayout mSignGuestBtn;
	private int signGuestIdentifier;
	private TextView mSignGuestLabel;
	private ImageView mSignGuestNext;
	
	private RelativeLayout mSignTwitterBtn;
	private int signTwitterIdentifier;
	private TextView mSignTwitterLabel;
	private ImageView mSignTwitterNext;
	
	private RelativeLayout mSignVKBtn;
	private int signVKIdentifier;
	private TextView mSignVKLabel;
	private ImageView mSignVKNext;
	
	private RelativeLayout mSignInstagramBtn;
	private int signInstagramIdentifier;
	private TextView mSignInstagramLabel;
	private ImageView mSignInstagramNext;
	
	private RelativeLayout mSignLineBtn;
	private int signLineIdentifier;
	private TextView mSignLineLabel;
	private ImageView mSignLineNext;
	
	private RelativeLayout mSignKaKaoBtn;
	private int signKaKaoIdentifier;
	private TextView mSignKaKaoLabel;
	private ImageView mSignKaKaoNext;

	private ImageView mBackBtn;
	private int backIdentifier;
	
	private ImageView mCloseBtn;
	private int closeIdentifier;
	
	/**
	 * Ids of the agreement row and the agreement link, compared against v.getId() in onClick.
	 */
	private int protocolIdentifier;
	private int userProtocolIdentifier;
	/**
	 * Starts true, so the sign-in rows work until the user unticks the box; onClick flips it and
	 * onResume redraws the checkbox from it.
	 */
	private boolean agreeUserAgreement = true;
	private LinearLayout mProtocol;
	private TextView mUserProtocol;
	private ImageView mProtocolCheckBox;
	private ImageView mLogoImageView;
	private ImageView mIconImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must exist under these names, because getIdentifier returns 0 for a missing
		// resource and setContentView cannot inflate id 0.
		if(FennoLorSDK.isScreenLandscape()) {
			setContentView(getResources().getIdentifier("zl_sdk_switch_account_layout_landscape", "layout", getPackageName()));
		} else {
			setContentView(getResources().getIdentifier("zl_sdk_switch_account_layout_portrait", "layout", getPackageName()));
		}
		// initViews must come before initListeners, because the view fields stay null until
		// initViews assigns them.
		initViews();
		initListeners();
	}
	
	private void initListeners() {
		mBackBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		
		mSignFacebookBtn.setOnTouchListener(this);
		mSignGoogleBtn.setOnTouchListener(this);
		mSignFennolorBtn.setOnTouchListener(this);
		mSignGuestBtn.setOnTouchListener(this);
		mSignTwitterBtn.setOnTouchListener(this);
		mSignVKBtn.setOnTouchListener(this);
		mSignInstagramBtn.setOnTouchListener(this);
		mSignLineBtn.setOnTouchListener(this);
		mSignKaKaoBtn.setOnTouchListener(this);

		mProtocol.setOnClickListener(this);
		mUserProtocol.setOnClickListener(this);
	}

	private void initViews() {
		 // 当设备sdk>=28,开启全面屏适配
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// SHORT_EDGES lets the window lay out into the cutout area along the short edges of
			// the screen.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		
		View decorView = getWindow().getDecorView();
        // Context.getColor(int) only exists from API 23, so older devices use the
        // Resources.getColor overload instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	decorView.setBackgroundColor(getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }else {
        	decorView.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
		}
		
		// Ids are kept in fields, not only used for lookup, because the click and touch handlers
		// identify the source view by comparing against them.
		backIdentifier = getResources().getIdentifier("zl_sdk_switch_account_back_btn", "id", getPackageName());
		closeIdentifier = getResources().getIdentifier("zl_sdk_switch_account_close_btn", "id", getPackageName());
		signFacebookIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_facebook", "id", getPackageName());
		signGoogleIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_google", "id", getPackageName());
		signFennolorIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_fennolor", "id", getPackageName());
		signGuestIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_guest", "id", getPackageName());
		signTwitterIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_twitter", "id", getPackageName());
		signVKIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_vk", "id", getPackageName());
		signInstagramIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_instagram", "id", getPackageName());
		signLineIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_line", "id", getPackageName());
		signKaKaoIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_kakao", "id", getPackageName());
		
		protocolIdentifier = getResources().getIdentifier("zl_sdk_switch_account_protocol", "id", getPackageName());
		userProtocolIdentifier = getResources().getIdentifier("zl_sdk_switch_account_user_protocol", "id", getPackageName());
		
		// Each cast assumes the layout declares the view with that type; a different type throws
		// ClassCastException here.
		mBackBtn = (ImageView)findViewById(backIdentifier);
		mCloseBtn = (ImageView)findViewById(closeIdentifier);
		
		mSignFacebookBtn = (RelativeLayout)findViewById(signFacebookIdentifier);
		mSignFacebookLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_facebook_label", "id", getPackageName()));
		mSignFacebookNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_facebook_next", "id", getPackageName()));
		
		mSignGoogleBtn = (RelativeLayout)findViewById(signGoogleIdentifier);
		mSignGoogleLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_google_label", "id", getPackageName()));
		mSignGoogleNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_google_next", "id", getPackageName()));
		
		mSignFennolorBtn = (RelativeLayout)findViewById(signFennolorIdentifier);
		mSignFennolorLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_fennolor_label", "id", getPackageName()));
		mSignFennolorNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_fennolor_next", "id", getPackageName()));
		
		mSignGuestBtn = (RelativeLayout)findViewById(signGuestIdentifier);
		mSignGuestLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_guest_label", "id", getPackageName()));
		mSignGuestNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_guest_next", "id", getPackageName()));
		
		mSignTwitterBtn = (RelativeLayout)findViewById(signTwitterIdentifier);
		mSignTwitterLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_twitter_label", "id", getPackageName()));
		mSignTwitterNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_twitter_next", "id", getPackageName()));
		
		mSignVKBtn = (RelativeLayout)findViewById(signVKIdentifier);
		mSignVKLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_vk_label", "id", getPackageName()));
		mSignVKNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_vk_next", "id", getPackageName()));

		mSignInstagramBtn = (RelativeLayout)findViewById(signInstagramIdentifier);
		mSignInstagramLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_instagram_label", "id", getPackageName()));
		mSignInstagramNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_instagram_next", "id", getPackageName()));
		
		mSignLineBtn = (RelativeLayout)findViewById(signLineIdentifier);
		mSignLineLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_line_label", "id", getPackageName()));
		mSignLineNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_line_next", "id", getPackageName()));
		
		mSignKaKaoBtn = (RelativeLayout)findViewById(signKaKaoIdentifier);
		mSignKaKaoLabel = (TextView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_kakao_label", "id", getPackageName()));
		mSignKaKaoNext = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_kakao_next", "id", getPackageName()));
				
		mProtocol = (LinearLayout)findViewById(protocolIdentifier);
		mUserProtocol = (TextView)findViewById(userProtocolIdentifier);
		mProtocolCheckBox = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_protocol_checkbox", "id", getPackageName()));

		// Only these seven platforms can be hidden by config; the Fennolor and guest rows are not in
		// the map and always keep their layout visibility.
		HashMap<String,View> thirdLoginViews = new HashMap<String,View>();
		// Each row is keyed by the same platform constant that onTouch later passes to
		// thirdLoginEvent for that row.
		thirdLoginViews.put(ThirdSDKUtils.PLATFORM_FB,mSignFacebookBtn);
		thirdLoginViews.put(ThirdSDKUtils.PLATFORM_GP,mSignGoogleBtn);
		thirdLoginViews.put(ThirdSDKUtils.PLATFORM_LINE,mSignLineBtn);
		thirdLoginViews.put(ThirdSDKUtils.PLATFORM_INSTAGRAM,mSignInstagramBtn);
		thirdLoginViews.put(ThirdSDKUtils.PLATFORM_TWITTER,mSignTwitterBtn);
		thirdLoginViews.put(ThirdSDKUtils.PLATFORM_VK,mSignVKBtn);
		thirdLoginViews.put(ThirdSDKUtils.PLATFORM_KAKAO,mSignKaKaoBtn);
		// Instagram is made visible before the config check runs, so the check still has the last
		// say; moving this line below it would undo any hiding of that row.
		mSignInstagramBtn.setVisibility(View.VISIBLE);
		ZLUIConfig.getInstance().checkHideThirdLogin(thirdLoginViews);
		mLogoImageView = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_logo", "id", getPackageName()));
		// The logo and the Fennolor icon are looked up first and then handed to ZLUIConfig, which
		// sets their images.
		ZLUIConfig.getInstance().setSZNImageLogo(this,mLogoImageView);
		mIconImageView = (ImageView)findViewById(getResources().getIdentifier("zl_sdk_switch_account_fennolor_icon", "id", getPackageName()));
        ZLUIConfig.getInstance().setSZNImageIcon(this,mIconImageView);

		// The Fennolor row label is replaced only when the SZN flag is set; otherwise the layout's
		// own text stays.
		if( FennoLorSDK.isSznFlag()) {
			mSignFennolorLabel.setText( FennoLorSDK.getResourceString( "plugin_new_fennolor_login_szn" ) );
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back goes through normal back-stack handling; close instead calls finishAll from
		// ZLSDKActivity.
		int id = v.getId();
		if(id == backIdentifier) {
			onBackPressed();
		} else if (id == closeIdentifier) {
			finishAll();
		} else if(id == protocolIdentifier) {
			// The flag flips first and the checkbox is redrawn right away from the new value,
			// using the same two drawables as onResume.
			agreeUserAgreement = !agreeUserAgreement;
			if(agreeUserAgreement) {
				mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_select", "drawable", getPackageName())));
			} else {
				mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_normal", "drawable", getPackageName())));
			}
		} else if (id == userProtocolIdentifier) {
			// Opens the agreement page without changing agreeUserAgreement.
			Intent intent = new Intent(this, ZLAgreementWebActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false leaves the event unconsumed, so Android stops sending the rest of that
		// gesture to this listener. Normally this gives one toast per press and starts no login.
		if(!agreeUserAgreement) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_agree_service"));
			return false;
		}
		
		int id = v.getId();
		// Colors and drawables are resolved again on every touch event. ACTION_MOVE also reaches
		// this point, falls through every branch and just returns true.
		int normalColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_normal", "color", getPackageName()));
		int selectColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_select", "color", getPackageName()));
		Drawable normalDrawable = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_next_normal", "drawable", getPackageName()));
		Drawable selectDrawable = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_next_press", "drawable", getPackageName()));

		// Every row follows one pattern: ACTION_DOWN switches label and arrow to the pressed look,
		// and ACTION_UP restores them and only then starts that row's login. For example, pressing
		// Google gives DOWN (highlight) then UP (restore, then thirdLoginEvent with PLATFORM_GP).
		if (id == signFacebookIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignFacebookLabel.setTextColor(selectColor);
			mSignFacebookNext.setImageDrawable(selectDrawable);
		} else if (id == signFacebookIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignFacebookLabel.setTextColor(normalColor);
			mSignFacebookNext.setImageDrawable(normalDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_FB);
		} else if (id == signGoogleIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignGoogleLabel.setTextColor(selectColor);
			mSignGoogleNext.setImageDrawable(selectDrawable);
		} else if (id == signGoogleIdentifier && event.getAction() == MotionEvent.ACTION_UP){
			mSignGoogleLabel.setTextColor(normalColor);
			mSignGoogleNext.setImageDrawable(normalDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_GP);
		} else if (id == signFennolorIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignFennolorLabel.setTextColor(selectColor);
			mSignFennolorNext.setImageDrawable(selectDrawable);
		} else if (id == signFennolorIdentifier && event.getAction() == MotionEvent.ACTION_UP){
			mSignFennolorLabel.setTextColor(normalColor);
			mSignFennolorNext.setImageDrawable(normalDrawable);
			fennolorLoginEvent();
		} else if (id == signGuestIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignGuestLabel.setTextColor(selectColor);
			mSignGuestNext.setImageDrawable(selectDrawable);
		} else if (id == signGuestIdentifier && event.getAction() == MotionEvent.ACTION_UP){
			mSignGuestLabel.setTextColor(normalColor);
			mSignGuestNext.setImageDrawable(normalDrawable);
			guestLoginEvent();
		} else if (id == signTwitterIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignTwitterLabel.setTextColor(selectColor);
			mSignTwitterNext.setImageDrawable(selectDrawable);
		} else if (id == signTwitterIdentifier && event.getAction() == MotionEvent.ACTION_UP){
			mSignTwitterLabel.setTextColor(normalColor);
			mSignTwitterNext.setImageDrawable(normalDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_TWITTER);
		} else if (id == signVKIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignVKLabel.setTextColor(selectColor);
			mSignVKNext.setImageDrawable(selectDrawable);
		} else if (id == signVKIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignVKLabel.setTextColor(normalColor);
			mSignVKNext.setImageDrawable(normalDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_VK);
		} else if (id == signInstagramIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignInstagramLabel.setTextColor(selectColor);
			mSignInstagramNext.setImageDrawable(selectDrawable);
		} else if (id == signInstagramIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignInstagramLabel.setTextColor(normalColor);
			mSignInstagramNext.setImageDrawable(normalDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_INSTAGRAM);
		} else if (id == signLineIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignLineLabel.setTextColor(selectColor);
			mSignLineNext.setImageDrawable(selectDrawable);
		} else if (id == signLineIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignLineLabel.setTextColor(normalColor);
			mSignLineNext.setImageDrawable(normalDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_LINE);
		} else if (id == signKaKaoIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignKaKaoLabel.setTextColor(selectColor);
			mSignKaKaoNext.setImageDrawable(selectDrawable);
		} else if (id == signKaKaoIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignKaKaoLabel.setTextColor(normalColor);
			mSignKaKaoNext.setImageDrawable(normalDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_KAKAO);
		}

		// The event must be consumed here so that ACTION_UP reaches this listener after
		// ACTION_DOWN; without it no login would ever start.
		return true;
	}

	/**
	 * Starts a sign-in for the given platform constant after logging out any third-party accounts
	 * already stored.
	 */
	private void thirdLoginEvent(String thirdLoginName) {
		// When checkCurContext fails, the method returns quietly with no toast, unlike the network
		// branch below.
		if(!FennoLorSDK.checkCurContext()) {
			return;
		}
		if(!DeviceUtil.isNetworkAvailable(this)) {
			LogUtil.LogE(" register isNetworkAvailable error !");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}

		// 登录New帐号前先logout掉旧的第三方帐号
		List<AccountKey> lastAccountList = FennoLorSDK.getAccountInfo().getAccountList();
		// Accounts with a show type above 4 are mapped back to a platform through
		// getPlatformTypeWithUserType and logged out; types 4 and below are left alone. For
		// example, with stored show types 1 and 6, only the account with type 6 triggers
		// thirdLogOut. Two accounts of the same type each trigger a call.
		for (AccountKey accountKey : lastAccountList) {
			int showType = FennoLorSDK.getAccountInfo().getShowType(accountKey);
			if (showType > 4) {
				ThirdSDKUtils.thirdLogOut(this, ThirdSDKUtils.getPlatformTypeWithUserType(showType));
			}
		}
		// The login starts only after the loop, so all logouts have already been requested.
		ThirdSDKUtils.thirdLogin(this, thirdLoginName);
	}

	/**
	 * Requests a guest session from the server once the network is up and the signature check has
	 * called back.
	 */
	private void guestLoginEvent() {
		if(!FennoLorSDK.checkCurContext()) {
			return;
		}
		if(!DeviceUtil.isNetworkAvailable(this)) {
			LogUtil.LogE(" register isNetworkAvailable error !");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}

		// Everything below runs inside checkSignature's onResponse, so the loading dialog and the
		// request happen only after that callback.
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener(){
			@Override
			public void onResponse() {
				FennoLorSDK.showDailogLoading(ZLSDKSwitchAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
				// info is a JSON object holding memory, network_access and an empty idfa; a null
				// result from toJsonString is sent as an empty string.
				String info = JSONUtil.toJsonString( StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
						"network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
						"idfa", "") );
				// Arguments are given as key, value pairs. token is sent empty for a guest, and
				// sig carries FennoLorSDK.getLocalSignature().
				final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "token", "",
						"dev_id", FennoLorSDK.getDeviceId(),
						"dev_type", DeviceUtil.getDeviceType( ZLSDKSwitchAccountActivity.this ),
						"dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
						"info", info == null ? "" : info, "sig", FennoLorSDK.getLocalSignature() );
				// The reply to the guest request goes to this GuestLoginResponse, which is built
				// with this activity.
				final GuestLoginResponse guestLoginResponse = new GuestLoginResponse( ZLSDKSwitchAccountActivity.this );

				// runOnUiThread makes sure httpPostAsync is called on the main thread, whatever
				// thread delivers onResponse.
				ZLSDKSwitchAccountActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramTable, guestLoginResponse);
					}
				});
			}
		});

	}

	/**
	 * Picks the next screen from the stored accounts: with at least one account of show type 1 or
	 * 3 it opens ZLSDKSwitchFennolorAccountActivity, otherwise ZLSDKBindFennolorAccountActivity.
	 * No network check is made before either.
	 */
	private void fennolorLoginEvent() {
		if(!FennoLorSDK.checkCurContext()) {
			return;
		}
		boolean hasFennolor = false;
		List<AccountKey> accountStatusList = FennoLorSDK.getAccountInfo().getAccountList();
		// A null or empty list leaves hasFennolor false, so the bind screen opens. For example,
		// show types 5 then 3 stop the loop at the second entry and open the switch screen.
		if ( ! (accountStatusList == null || accountStatusList.isEmpty()) ) {
			for (AccountKey accountKey : accountStatusList) {
				int showType = FennoLorSDK.getAccountInfo().getShowType( accountKey );
				if ( showType == 1 || showType == 3 ) {
					hasFennolor = true;
					break;
				}
			}
		}

		if( hasFennolor ) {
			Intent intent = new Intent();
			intent.setClass( this, ZLSDKSwitchFennolorAccountActivity.class );
			startActivity( intent );
		} else {
			Intent intent = new Intent();
			intent.setClass( this, ZLSDKBindFennolorAccountActivity.class );
			startActivity( intent );
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the checkbox image set
        // by the layout is replaced by the one matching agreeUserAgreement.
        if(agreeUserAgreement) {
            mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_select", "drawable", getPackageName())));
        } else {
            mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_normal", "drawable", getPackageName())));
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Passes the request code, result code and data on to ZLThirdParty, together with this
		// activity.
		ZLThirdParty.getInstance().onActivityResult(this,requestCode,resultCode,data);
	}

}
