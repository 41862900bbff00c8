/*
 * Adapts the SDKBase host to the FennoLorSDK plugin. It starts the plugin, turns the plugin's
 * init, login and payment status codes into the base class's succeed and failed hooks, and wires
 * up push, analytics, ads and sharing. initImpl registers the listeners and must run before a
 * login result is handled, because onLoginSuccess reads appId from the initParams map it stores.
 * Lifecycle calls run the base class's handling first, then go to the notification manager, the
 * plugin, Adjust on old API levels and the ads manager when it exists. customAction dispatches on
 * string names: known names are handled here and report through a return value, a later
 * CustomActionCallBack event, or both. Unknown names fall through to UnisdkInterfacePlugin and
 * then to the base class.
 */
package com.fennolor.unisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;
import com.seldenia.push.ZLNotificationCheckManager;
import com.seldenia.push.listeners.ZLNotificationCheckListener;
import com.seldenia.push.listeners.ZLNotificationSetListener;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.firebaseplugin.FirebaseAnalyticsManager;
import com.zalmemex.firebaseplugin.FirebaseCrashManager;
import com.zalmemex.firebaseplugin.FirebaseInAppMessageManager;
import com.zalmemex.firebaseplugin.FirebaseMessageManager;
import com.zalmemex.firebaseplugin.FirebaseRemoteManager;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;
import com.zalmemex.firebaseplugin.services.ZLFirebase;
import com.zalmemex.firebaseplugin.services.ZLFirebaseInterface;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKConstant;
import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class FennolorAboardSDK extends SDKBase {
	/**
	 * The fully qualified class name is used as the tag for most log lines here; a few log calls
	 * use the literal "fennolor" instead.
	 */
	private static final String TAG = FennolorAboardSDK.class.getName();
	/**
	 * These three statics are overwritten by each onLoginSuccess. The token and user id hold the
	 * decorated forms read back from the account, while the open id holds the raw userid. Being
	 * static, they are shared by every instance of this class.
	 */
	private static String save_curToken = "";
	private static String save_curOpenId = "";
	private static String save_curUserId = "";
	private static final String VERSION = "1.0.0";
	private static final String CHANNEL_NAME = "zalmemex_sa";
	/**
	 * Stays null until the ironSourceAdvancedSettings or ironSourceInit custom action creates it,
	 * which is why onPause and onResume null-check it.
	 */
	private ZLIronSourceAdsManager ironSourceAdsManager;
	/**
	 * Becomes true only in the ironSourceInit branch, after the manager exists and init has been
	 * called. It gates ironSourceAdsShow, ironSourceCustomAction and the banner teardown in
	 * onDestroy.
	 */
	private boolean isIronSourceInit = false;

	public String getChannelName() {
		return CHANNEL_NAME;
	}

	protected String getVersion() {
		return VERSION;
	}

	public String getChannelAppid() {
		return "";
	}

	public int getChannelId() {
		// Any failure yields 0: a missing channelId entry throws when getStringValue is called on
		// null, and a non-numeric value throws NumberFormatException. For example "12" gives 12
		// and "abc" gives 0.
		int cid = 0;
		try {
			String str_cid = ((Param) getInitConfig().get("channelId")).getStringValue();
			cid = Integer.parseInt(str_cid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cid;
	}

	public String getPayInfo(String payInfo) {
		return "";
	}

	/**
	 * Null until initImpl assigns it. A login result handled earlier fails inside onLoginSuccess,
	 * where the exception is caught and reported as a login failure.
	 */
	Map<String, Param> initParams = null;

	protected ConfigReader getConfigReader() {
		// A new reader bound to the current activity is built on every call.
		return new FennolorConfigReader(getActivity());
	}

	protected void initImpl() {
		// Caches the init config, which onLoginSuccess later reads for appId.
		initParams = getInitConfig();
		// Debug logging is switched on for both the plugin logger and the third-party logger,
		// whatever the build type.
		LogUtil.setLOG(true);
		ZLThirdLogUtil.setIsDebug(true);
		LogUtil.i(TAG, "sdk init");
		// This listener receives the plugin's init-time status codes. Connection and parameter
		// errors become initFailed, a device-id change goes to changeDeviceIdNotice, and a login
		// success reaches onLoginSuccess here as well as through login_listener. Codes not listed
		// are ignored.
		ZLCallbackListener listener = new ZLCallbackListener() {
			public void onResponse(int mes, String paramString) {
				switch (mes) {
					case ZLSDKStatusCode.CONNECT_ERROR: {
						initFailed("init fail!");
						break;
					}
					case ZLSDKStatusCode.INIT_PARAMS_ERROR: {
						initFailed("params error!");
						break;
					}
					case ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE: {
						LogUtil.i(TAG, "sdk CHANGE_DEVICEID_NOTICE");
						changeDeviceIdNotice(paramString);
						break;
					}
					case ZLSDKStatusCode.LOGIN_SUCCESS: {
						onLoginSuccess(mes, paramString);
						break;
					}

					case ZLSDKStatusCode.CONNECT_SUCCESS: {
						LogUtil.e(TAG, "init success from once");
						LogUtil.e(TAG, "deviceId = " + paramString);
						// CONNECT_SUCCESS may be delivered more than once. The isInit check means
						// only the first delivery calls initSucceed, which receives the device id
						// string.
						if (!isInit()) {
							initSucceed(paramString);
						}
						break;
					}

				}

			}
		};

		// pay_listener is an instance field initializer, so it is already assigned when initImpl
		// hands it to the plugin here.
		FennoLorSDK.initSDKsa(getActivity(), listener, pay_listener);
		// The Firebase helper is given the activity before any of its listeners are registered.
		ZLFirebase.setActivity(getActivity());
		ZLFirebase.setFirebaseTokenRefreshListener(new ZLFirebaseInterface.TokenRefresh() {
			@Override
			public void onTokenRefresh(String token) {
				// A null or empty refreshed token is only logged and the method returns; otherwise
				// the token is logged.
				if(token == null || TextUtils.isEmpty(token)) {
					Log.e(TAG, "onRefreshFirebaseToken! token error!");
					return;
				}
				Log.e(TAG, "onRefreshFirebaseToken! token : " + token);
				HashMap<String, String> callBackParams = new HashMap<>();
				callBackParams.put("token", token == null ? "" : token);
			}
		});
		ZLFirebase.setFirebaseNotificationListener(new ZLFirebaseInterface.Notification() {
			@Override
			public void onNotification(Map<String, String> params) {
				HashMap<String, String> callBackParams = new HashMap<>();
				// A null or empty payload is logged as an error and dropped. Otherwise its entries
				// are copied and the payload is logged.
				if(params == null || params.isEmpty()) {
					Log.e(TAG, "onFirebaseNotification! params error!");
					return;
				}
				callBackParams.putAll(params);
				Log.e(TAG, "onFirebaseNotification! msg = " + params.toString());
			}
		});
		ZLNotificationCheckManager.setZLNotificationSetListener(new ZLNotificationSetListener() {
			@Override
			public void onListener(int notificationSetState) {
				LogUtil.i(TAG, "sdk ZLNotificationSetListener notificationSetState: " + notificationSetState);
				HashMap<String, String> params = new HashMap<>();
				// Only the value 1001 maps to "false"; every other state reports "true". The
				// result goes to the host as the ZLLocalNotificationSet event.
				if(notificationSetState == 1001) {
					params.put("isAllowed", "false");
				} else {
					//note: 默认为 true
					params.put("isAllowed", "true");
				}
				extCallBackAction("ZLLocalNotificationSet", params);
			}
		});
		ZLNotificationCheckManager.getInstance(getActivity()).setZLNotificationCheckListener(new ZLNotificationCheckListener() {
			@Override
			public void onListener(int notificationType, Map<String, String> result) {
				// The result map is copied before a notificationType name is added, so the
				// manager's map is not modified. Copying throws if result is null. Type codes not
				// listed become "unknown".
				HashMap<String, String> params = new HashMap<>(result);
				switch (notificationType) {
					case ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE:
						params.put("notificationType", "addNotification");
						break;
					case ZLNotificationCheckManager.SQL_NOTIFICATION_TYPE:
						params.put("notificationType", "sqlNotification");
						break;
					case ZLNotificationCheckManager.UPDATE_NOTIFICATION_TYPE:
						params.put("notificationType", "updateNotification");
						break;
					case ZLNotificationCheckManager.CLICK_JUMP_CANCEL_NOTIFICATION_TYPE:
						params.put("notificationType", "clickNotification");
						break;
					case ZLNotificationCheckManager.DELETE_NOTIFICATION_TYPE:
						params.put("notificationType", "deleteNotification");
						break;
					default:
						params.put("notificationType", "unknown");
						break;
				}
				extCallBackAction("ZLLocalNotification", params);
			}
		});
		FirebaseInAppMessageManager.getInstance().setFirebaseInAppMessageListener(new FirebaseInAppMessageListener() {
			@Override
			public void onListener(int state, String result) {
				// Only state 0 is forwarded, with the message text under inAppMessage; any other
				// state is dropped.
				if(state == 0) {
					HashMap<String, String> params = new HashMap<>();
					params.put("inAppMessage", result);
					extCallBackAction("FirebaseInAppMessaging", params);
				}
			}
		});
	}

	/**
	 * Maps LOGIN_SUCCESS to onLoginSuccess, and HTTP_ERROR or BIND_FAIL to loginFailed. Other
	 * codes are ignored.
	 */
	ZLCallbackListener login_listener = new ZLCallbackListener() {

		public void onResponse(int mes, String paramString) {
			switch (mes) {
			case ZLSDKStatusCode.LOGIN_SUCCESS:
				onLoginSuccess(mes, paramString);
				break;
			case ZLSDKStatusCode.HTTP_ERROR:
			case ZLSDKStatusCode.BIND_FAIL:
				loginFailed("Login failed!");
				break;
			}

		}
	};

	/**
	 * 
	 * 参数格式：{"productId":"3", "billId":"3", "orderId":"3", "oldProductId":"", "oldPurchaseToken":""}
	 * 
	 */
	protected void doPayImpl(OrderParams _orderParams) {
		// All five ext keys must be present, because getString throws on a missing key; empty
		// strings are accepted, so "oldProductId":"" passes "" on. On a parse failure a toast is
		// shown and payFailed is reported. On success the purchase outcome arrives later through
		// pay_listener, not from this method.
		LogUtil.i(TAG, "doPayImpl begin");
		try {
			JSONObject obj = new JSONObject(_orderParams.getExt());
			String productId = obj.getString("productId");
			String billId = obj.getString("billId");
			String orderId = obj.getString("orderId");
			String oldPid = obj.getString("oldProductId");
			String oldToken = obj.getString("oldPurchaseToken");
			FennoLorSDK.paysa(getActivity(), productId, billId, orderId, oldPid, oldToken);
		} catch (JSONException e) {
			e.printStackTrace();
			// runOnUiThread posts the toast to the main thread, since Toast needs a Looper thread
			// and this method may run elsewhere.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "pay params error,please try again!", Toast.LENGTH_LONG).show();
				}
			});
			payFailed("pay failed info");
			return;
		}

		LogUtil.i("fennolor", "doPayImpl end");
	}

	ZLPayCallbackListener pay_listener = new ZLPayCallbackListener() {
		@Override
		public void onResponse(int state, String billid, String orderid) {
			// Only success, failure and cancel are translated into base-class results; any other
			// state is ignored.
			switch (state) {
			case ZLSDKStatusCode.PAY_SUCCESS:
				paySucceed("pay success!");
				break;
			case ZLSDKStatusCode.PAY_FAIL:
				payFailed("pay failed!");
				break;
			case ZLSDKStatusCode.PAY_CANCEL:
				payCancelled("pay cancelled!");
				LogUtil.d("fennolor", "pay cancel orderid = " + orderid);
				break;
			}
		}

	};

	protected void doLoginImpl() {
		// Only logs; login results reach this class through the init listener's LOGIN_SUCCESS
		// case.
		LogUtil.i("fennolor", "user login");
	}

	protected void doLogoutImpl() {
		LogUtil.i(TAG, "user logout");
		// Signs out of the facebook third-party login only.
		FennoLorSDK.logoutThirdPlatform("facebook");
	}

	@Override
	public void submitUserInfo(UserInfoType _dataType, UserInfo _data, SDKInterface.CompleteCallBack _callBack) {
		super.submitUserInfo(_dataType, _data, _callBack);
	}

	@Override
	public boolean onKeyDown(int _actionCode, KeyEvent _action, SDKInterface.CompleteCallBack _callBack) {
		boolean ret = false;
		// The back key returns false without calling the base class, so the base never sees it;
		// every other key goes to super.
		switch (_actionCode) {
		case KeyEvent.KEYCODE_BACK: // 退出键
			ret = false;
			break;
		default:
			ret = super.onKeyDown(_actionCode, _action, _callBack);
			break;
		}
		return ret;
	}

	@Override
	public void onPause(SDKInterface.CompleteCallBack _callBack) {
		super.onPause(_callBack);
		// Adjust pause and resume are forwarded manually only on API levels below 14.
		if (Build.VERSION.SDK_INT < 14) {
			Adjust.onPause();
		}
		// The ads manager exists only once an IronSource custom action has created it.
		if (ironSourceAdsManager != null) {
			ironSourceAdsManager.onPause(getActivity());
		}
	}

	@Override
	public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack _callBack) {
		super.onNewIntent(intent, _callBack);
		ZLNotificationCheckManager.getInstance(getActivity()).onNewIntent(intent);
	}

	@Override
	public void onResume(SDKInterface.CompleteCallBack _callBack) {
		super.onResume(_callBack);
		if (Build.VERSION.SDK_INT < 14) {
			Adjust.onResume();
		}
		if (ironSourceAdsManager != null) {
			ironSourceAdsManager.onResume(getActivity());
		}
		// Each resume passes the activity's current intent to the notification manager;
		// onNewIntent passes newly delivered intents separately.
		Intent intent = getActivity().getIntent();
		ZLNotificationCheckManager.getInstance(getActivity()).onResume(intent);
	}

	@Override
	public void onDestroy(SDKInterface.CompleteCallBack _callBack) {
		super.onDestroy(_callBack);
		// Checking the flag is enough here, because ironSourceInit creates the manager before it
		// sets isIronSourceInit.
		if (isIronSourceInit) {
			ironSourceAdsManager.destroyAndDetachBanner();
		}
		// Runs after the base class and the banner teardown, and releases the notification
		// manager's resources.
		ZLNotificationCheckManager.getInstance(getActivity()).shutdownResource();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack _callback) {
		super.onActivityResult(requestCode, resultCode, data, _callback);
		// The notification manager sees the activity result first, then the plugin.
		ZLNotificationCheckManager.getInstance(getActivity()).onActivityResult(requestCode, resultCode, data);
        FennoLorSDK.handleActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, SDKInterface.CompleteCallBack _callBack) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, _callBack);
        FennoLorSDK.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String customAction(String functionName, HashMap<String, String> params, final SDKInterface.CustomActionCallBack customActionCallback) {
		String handleRes = null;
		if (functionName.equals("getChannelType")) {
			// Returns the channelType config string directly, with no callback event.
			handleRes = ((Param) getInitConfig().get("channelType")).getStringValue();
		}else if (functionName.equals("getChannelId")) {
            // The same channel id is returned synchronously and also sent as the onGetChannelId
            // event when a callback is supplied.
            int channelId = getChannelId();
            if (customActionCallback != null) {
                HashMap<String, String> newParams = new HashMap<String, String>();
                newParams.put("channelId", String.valueOf(channelId));
                customActionCallback.onAction("onGetChannelId", newParams);
            }
            handleRes = String.valueOf(channelId);

		}else if (functionName.equals("sendAdjustEvent")) {
			String eventName = params.get("eventName");
			// eventName is required; without it nothing is tracked and "" is returned. eventType
			// selects pay, callback or partner extras; any other type tracks the bare event.
			if(eventName == null || TextUtils.isEmpty(eventName)) {
				Log.e(TAG, "sendAdjustEvent error! params error!");
				handleRes = "";
			} else {
				AdjustEvent adjustEvent = new AdjustEvent(eventName);
				if (params.containsKey("eventType")) {
					String adjustType = params.get("eventType");
					if(adjustType != null && !TextUtils.isEmpty(adjustType)) {
						if(adjustType.equals("pay")) {
							// A missing or empty price becomes "0"; when the key exists, an empty
							// currency becomes "USD". With price "4.99" and currency "EUR" the
							// revenue is 4.99 EUR.
							String price = "0";
							// When the currency key is absent, currency stays "". A non-numeric
							// price such as "4,99" makes Double.parseDouble throw, and no catch in
							// this method handles it.
							String currency = "";
							if(params.containsKey("price")) {
								price = params.get("price");
								if(price == null || TextUtils.isEmpty(price)) {
									price = "0";
									Log.e(TAG, "sendAdjustEvent error! price error!");
								}
							}
							if(params.containsKey("currency")) {
								currency = params.get("currency");
								if(currency == null || TextUtils.isEmpty(currency)) {
									currency = "USD";
									Log.e(TAG, "sendAdjustEvent error! currency error!");
								}
							}
							// The order id is attached only when it is present and non-empty;
							// otherwise the event is tracked without it.
							if (params.containsKey("orderId")) {
								String orderId = params.get("orderId");
								if(orderId == null || TextUtils.isEmpty(orderId)) {
									Log.e(TAG, "sendAdjustEvent error! orderId error!");
								} else {
									adjustEvent.setOrderId(orderId);
								}
							}
							adjustEvent.setRevenue(Double.parseDouble(price), currency);
						}else if(adjustType.equals("callback")) {
							// Exactly one pair, taken from extKey and extValue, is attached. If
							// either is missing or empty the event is still tracked, just without
							// the parameter.
							String keyStr = params.get("extKey");
							String valueStr = params.get("extValue");
							if(keyStr == null || TextUtils.isEmpty(keyStr) || valueStr == null || TextUtils.isEmpty(valueStr)) {
								Log.e(TAG, "sendAdjustEvent callback! params error!");
							} else {
								adjustEvent.addCallbackParameter(keyStr, valueStr);
							}
						}else if(adjustType.equals("partner")) {
							String keyStr = params.get("extKey");
							String valueStr = params.get("extValue");
							if(keyStr == null || TextUtils.isEmpty(keyStr) || valueStr == null || TextUtils.isEmpty(valueStr)) {
								Log.e(TAG, "sendAdjustEvent partner! params error!");
							} else {
								adjustEvent.addPartnerParameter(keyStr, valueStr);
							}
						}
					}
				}
				// The event is tracked even when its pay, callback or partner details were
				// rejected above.
				Adjust.trackEvent(adjustEvent);
				handleRes = "";
			}
		}else if (functionName.equals("setAdjustOffLine")) {
			// The key must be present, because equals is called on its value. Only "true" and
			// "false" change the mode; any other value leaves it unchanged.
			String offLineModle = params.get("offLineModle");
			if(offLineModle.equals("true")) {
				Adjust.setOfflineMode(true);
			}else if(offLineModle.equals("false")) {
				Adjust.setOfflineMode(false);
			}
			handleRes = "";
		}else if (functionName.equals("setAdjustEnable")) {
			// Works like the offline switch: the key is required, and values other than "true" or
			// "false" change nothing.
			String adjustEnable = params.get("adjustEnable");
			if(adjustEnable.equals("true")) {
				Adjust.setEnabled(true);
			}else if(adjustEnable.equals("false")) {
				Adjust.setEnabled(false);
			}
			handleRes = "";
		}else if (functionName.equals("setAdjustGdprForgetMe")) {
			Adjust.gdprForgetMe(getActivity());
			handleRes = "";
		}else if (functionName.equals("getAdjustId")) {
			handleRes = Adjust.getAdid();
			// A null Adjust id is replaced by "". The same string is returned and, when a callback
			// exists, sent as onGetAdjustId.
			if(handleRes == null) {
				Log.e(TAG, "customAction getAdjustId adjustId is error!");
				handleRes = "";
			}
			if (customActionCallback != null) {
				HashMap<String, String> newParams = new HashMap<String, String>();
				newParams.put("adjustId", handleRes);
				customActionCallback.onAction("onGetAdjustId", newParams);
			}
		}else if (functionName.equals("getGoogleAdId")) {
			// The advertising id arrives asynchronously through onGetGoogleAdId; the method
			// returns "" at once.
			Adjust.getGoogleAdId(getActivity(), new OnDeviceIdsRead() {
				@Override
				public void onGoogleAdIdRead(String googleAdId) {
					if (customActionCallback != null) {
						HashMap<String, String> p = new HashMap<String, String>();
						p.put("googleAdId", googleAdId);
						customActionCallback.onAction("onGetGoogleAdId", p);
					}
				}
			});
			handleRes = "";
		}else if (functionName.equals("getProductPrice")) {
			// The product ids are the keys of params, and the values are ignored. For example,
			// {"gem_100":"", "gem_500":""} requests two prices, and the returned map is copied
			// into the onGetProductPrice event.
			List<String> productIds = new ArrayList<>(params.keySet());
			FennoLorSDK.getProductPrice(getActivity(), productIds, new ZLPayGetPriceCallbackListener() {
				@Override
				public void onGetPriceCallBack(Map<String, String> priceMap) {
					HashMap<String, String> newParams = new HashMap<>(priceMap);
					customActionCallback.onAction("onGetProductPrice", newParams);
				}
			});
			handleRes = "";
		}else if (functionName.equals("sendFirebaseEvent")) {
			// params go to Firebase Analytics unchanged; the same holds for the user-property and
			// user-id branches that follow.
			FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).logEventToFirebase(params);
			handleRes = "";
		}else if(functionName.equals("firebaseSetUserProperty")) {
			FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserPropertyToFirebase(params);
			handleRes = "";
		}else if (functionName.equals("firebaseSetUserId")) {
			FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserIDToFirebase(params);
			handleRes = "";
		}else if (functionName.equals("firebaseSubscribeToTopic")) {
			FirebaseMessageManager.getInstance().subscribeToTopic(params, new FirebaseMessageListener() {
				@Override
				public void onListener(int functionCode, String result) {
					// Only functionCode 1 is forwarded for a subscription, while the token refresh
					// below forwards only functionCode 0. Other codes produce no event.
					if (customActionCallback != null && functionCode == 1) {
						HashMap<String, String> map = new HashMap<>();
						map.put("result", result);
						customActionCallback.onAction("onFirebaseSubscribeToTopic", map);
					}
				}
			});
			handleRes = "";
		}else if (functionName.equals("firebaseUnsubscribeFromTopic")) {
			FirebaseMessageManager.getInstance().unsubscribeFromTopic(params);
			handleRes = "";
		}else if (functionName.equals("refreshFirebaseToken")) {
			FirebaseMessageManager.getInstance().getFirebaseMessageToken(new FirebaseMessageListener() {
				@Override
				public void onListener(int functionCode, String result) {
					if (customActionCallback != null && functionCode == 0) {
						HashMap<String, String> map = new HashMap<>();
						map.put("result", result);
						customActionCallback.onAction("onRefreshFirebaseToken", map);
					}
				}
			});
			handleRes = "";
		}else if (functionName.equals("isInit")) {
			boolean isInitState = isInit();
			// Reports "0" when initialized and "-1" otherwise, both as the return value and in the
			// onIsInit event.
			int state = -1;
			if(isInitState) {
				state = 0;
				handleRes = String.valueOf(state);
			} else {
				handleRes = String.valueOf(state);
			}
			if (customActionCallback != null) {
				HashMap<String, String> newParams = new HashMap<String, String>();
				newParams.put("isInit", handleRes);
				customActionCallback.onAction("onIsInit", newParams);
			}
		}else if (functionName.equals("setUserIdentifier")) {
			// The crash-manager result is returned as its string form, for example "true" or
			// "false" if setUserId returns a boolean.
			handleRes = String.valueOf(FirebaseCrashManager.getInstance().setUserId(params));
		}else if (functionName.equals("setCrashObjectValue")) {
			handleRes = String.valueOf(FirebaseCrashManager.getInstance().setCustomCrashKey(params));
		}else if (functionName.equals("setCustomCrashLog")) {
			handleRes = String.valueOf(FirebaseCrashManager.getInstance().setCustomCrashLog(params));
		}else if (functionName.equals("ironSourceAdvancedSettings")) {
			if(ironSourceAdsManager == null) {
				// The manager can be created here before ironSourceInit, but this branch does not
				// set isIronSourceInit.
				ironSourceAdsManager = ZLIronSourceAdsManager.getInstance(getActivity());
			}
			// methodName is removed so that only the remaining entries reach advancedSettings as
			// arguments.
			String methodName = params.remove("methodName");
			ironSourceAdsManager.advancedSettings(methodName, params, new ZLIronSourceAdvanceSettingsListener() {
				@Override
				public void onAdvanceSettingsListener(int functionCode, Map<String, String> result) {
					// Only functionCode 1001 produces an event, tagged with methodBackName
					// onSetSegment; other codes are only logged.
					if (functionCode == 1001) {
						if (customActionCallback != null) {
							HashMap<String, String> map = new HashMap<>(result);
							map.put("methodBackName", "onSetSegment");
							customActionCallback.onAction("onIronSourceAdvancedSettings", map);
						}
					} else {
						Log.i(TAG, "其它接口没有回调逻辑");
					}
				}
			});
			handleRes = "";
		}else if (functionName.equals("ironSourceInit")) {
			if(ironSourceAdsManager == null) {
				ironSourceAdsManager = ZLIronSourceAdsManager.getInstance(getActivity());
			}
			// Without a callback the ads SDK is not initialized and null is returned, so
			// isIronSourceInit stays false.
			if(customActionCallback == null) {
				Log.e(TAG, "IronSource SDK 初始化没有设置广告回调接口");
				handleRes = null;
			} else {
				ironSourceAdsManager.setAdsListener(getActivity(), new ZLIronSourceAdsListener() {
					@Override
					public void onAdsListener(String functionCode, Map<String, String> result) {
						HashMap<String, String> map = new HashMap<>(result);
						String functionCallBackName = "";
						// Ad kinds map to event names, for example "Interstitial" becomes
						// onIronSourceInterstitial. Unknown kinds are reported as
						// onIronSourceBanner.
						switch (functionCode) {
							case "RewardedVideo":
								functionCallBackName = "onIronSourceRewardedVideo";
								break;
							case "Interstitial":
								functionCallBackName = "onIronSourceInterstitial";
								break;
							case "Banner":
								functionCallBackName = "onIronSourceBanner";
								break;
							case "OfferWall":
								functionCallBackName = "onIronSourceOfferWall";
								break;
							default:
								functionCallBackName = "onIronSourceBanner";
								break;
						}
						customActionCallback.onAction(functionCallBackName, map);
					}
				});
				// The listener is registered before init is called, and the flag is set only after
				// init returns.
				ironSourceAdsManager.init(getActivity());
				isIronSourceInit = true;
				handleRes = "";
			}
		}else if (functionName.equals("ironSourceAdsShow")) {
			if(!isIronSourceInit) {
				Log.e(TAG, "IronSource 平台的广告 SDK 还未初始化");
				handleRes = null;
			} else {
				String adsType = params.get("adsType");
				String adsId = params.get("adsId");
				// Host names are translated, for example "ironSourceInterstitial" becomes
				// "Interstitial". A missing adsType defaults to RewardedVideo, and an unrecognized
				// one to Banner. adsId may be null and is passed as is.
				if(adsType != null) {
					switch (adsType) {
						case "ironSourceRewardedVideo":
							adsType = "RewardedVideo";
							break;
						case "ironSourceInterstitial":
							adsType = "Interstitial";
							break;
						case "ironSourceBanner":
							adsType = "Banner";
							break;
						case "ironSourceOfferWall":
							adsType = "OfferWall";
							break;
						default:
							adsType = "Banner";
							break;
					}
				} else {
					adsType = "RewardedVideo";
				}
				ironSourceAdsManager.showAds(adsType, adsId);
				handleRes = "";
			}
		}else if (functionName.equals("ironSourceCustomAction")) {
			if(!isIronSourceInit) {
				Log.e(TAG, "IronSource 平台的广告 SDK 还未初始化");
				handleRes = null;
			} else {
				// methodName is removed from params before they are passed on. The manager's
				// return value becomes this method's result.
				String methodName = params.remove("methodName");
				handleRes = ironSourceAdsManager.customAction(methodName, params);
			}
		}else if(functionName.equals("openGooglePlayStore")) {
			String appPackageName = params.get("packageName");
			// A missing or empty packageName falls back to this app's own package. The branch
			// returns "0" whether or not the store opens.
			if(appPackageName == null || appPackageName.equals("")) {
				appPackageName = getActivity().getApplication().getPackageName();
				Log.e(TAG, "openGooglePlayStore appPackageName param is null! new appPackageName = " + appPackageName);
			}
			FennoLorSDK.openGooglePlayStore(appPackageName);
			handleRes = String.valueOf(0);
		}else if(functionName.equals("checkPrediction")) {
			try {
				// Both names are required, otherwise "1" is returned. Otherwise "0" is returned at
				// once and the check finishes asynchronously after the remote-config fetch.
				String checkPredictionName = params.get("checkPredictionName");
				String sendEventName = params.get("sendEventName");
				if(checkPredictionName == null || checkPredictionName.equals("") || sendEventName == null || sendEventName.equals("")) {
					Log.e(TAG, "checkPrediction params error!");
					return String.valueOf(1);
				}
				// getIdentifier returns 0 when no resource named remote_config_defaults of type xml
				// exists in this package.
				int remote_config_defaults_id = getActivity().getResources().getIdentifier("remote_config_defaults", "xml", getActivity().getPackageName());
				FirebaseRemoteManager.getInstance().setDefaultsAsync(remote_config_defaults_id);
				FirebaseRemoteManager.getInstance().fetchAndActive(getActivity(), new FirebaseRemoteListener() {
					@Override
					public void onListener(int functionCode, String result) {
						// Only functionCode 0 is handled. The isSuccess flag is used only for
						// logging, so the parameter is read whether or not the fetch succeeded.
						if (functionCode == 0) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								boolean isSuccess = jsonObject.getBoolean("isSuccess");
								if (isSuccess) {
									Log.e(TAG, "checkPrediction get remote config fetch succeeded!");
								} else {
									Log.e(TAG, "checkPrediction get remote config fetch failed!");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "checkPrediction get remote config fetch exists json exception!");
							}
							Map<String, String> map = new HashMap<>();
							map.put("paramType", "0");
							map.put("paramKey", checkPredictionName);
							String value = FirebaseRemoteManager.getInstance().getParam(map);
							// Only the exact string "false" disables the event. A null value,
							// "FALSE" or any other text becomes "true", and the event named by
							// sendEventName is then logged to Firebase.
							if(value == null || !value.equals("false")) {
								value = "true";
							}
							boolean state = Boolean.parseBoolean(value);
							if (state) {
								Log.e(TAG, "checkPrediction checkPredictionName succeeded!");
								Map<String, String> maps = new HashMap<>();
								maps.put("eventName", sendEventName);
								FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).logEventToFirebase(maps);
							} else {
								Log.e(TAG, "checkPrediction checkPredictionName failed!");
							}
						}
					}
				});
			} catch (Exception e) {
				// A failure while setting up the fetch is only logged, and the branch still
				// returns "0".
				Log.e(TAG, "checkPrediction error!");
				e.printStackTrace();
			}
			handleRes = String.valueOf(0);
		}else if(functionName.equals("checkAndShowNotification")) {
			// notificationType is removed so that it does not reach the manager. "addNotification"
			// selects the add type, and anything else, including a missing value, selects the
			// update type.
			String notificationType = params.remove("notificationType");
			if(notificationType != null && notificationType.equals("addNotification")) {
				ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(ZLNotificationCheckManager.ADD_NOTIFICATION_TYPE, params);
			} else {
				ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(ZLNotificationCheckManager.UPDATE_NOTIFICATION_TYPE, params);
			}
			handleRes = "";
		}else if(functionName.equals("deleteAllNotificationOrAlarm")) {
			ZLNotificationCheckManager.getInstance(getActivity()).deleteAllNotificationOrAlarm();
			handleRes = "";
		}else if(functionName.equals("deleteNotificationOrAlarmByNotificationId")) {
			String notificationId = params.get("notificationId");
			// The id must be a non-empty integer string. For example "12" deletes id 12, while ""
			// or "12a" returns null and deletes nothing.
			if(notificationId == null || notificationId.equals("")) {
				Log.e(TAG, "删除通知或者定时闹钟的通知 ID 为空");
				return null;
			} else {
				int notificationID = 0;
				try {
					notificationID = Integer.parseInt(notificationId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Log.e(TAG, "删除通知或者定时闹钟的通知 ID 不为整型数据");
					return null;
				}
				ZLNotificationCheckManager.getInstance(getActivity()).deleteNotificationOrAlarmByNotificationId(notificationID);
				handleRes = "";
			}
		}else if(functionName.equals("getDeviceId")) {
			// The device-id map from the plugin is forwarded unchanged as onGetDeviceId.
			FennoLorSDK.getDeviceId(getActivity(), new ZLGetDeviceIdCallBack() {
				@Override
				public void onGetDeviceIdCallBack(HashMap<String, String> hashMap) {
					Log.e(TAG, "onGetDeviceIdCallBack get deviceId back!");
					customActionCallback.onAction("onGetDeviceId",hashMap);
				}
			});
			handleRes = "";
		} else if (functionName.equals("loginWithFacebook")) {
			Log.d(TAG,"loginThirdPlatform facebook start!");
			// Both outcomes use the onLoginWithFacebook event name. A failure sends only msg,
			// while a success first requests the user's profile and then sends the login map
			// merged with the profile fields.
			FennoLorSDK.loginThirdPlatform("facebook", new ZLThirdLoginCallBack() {
				@Override
				public void onFail(String mesCode, String mesMsg) {
					Log.d(TAG,"loginThirdPlatform facebook onfail!");
					HashMap<String,String> map = new HashMap<>();
					map.put("msg",mesMsg);
					customActionCallback.onAction("onLoginWithFacebook",map);
				}

				@Override
				public void onSuccess(HashMap<String,String> hashMap) {
					Log.d(TAG,"loginThirdPlatform facebook onSuccess and requestUserInfo!");
					ZLThirdParty.getInstance().customAction(getActivity(),ZLThirdSDKConstant.PLATFORM_TYPE_FB,"requestFacebookUserInfo",new HashMap<String, String>(),
							new ZLThirdSDKCustomActionCallback() {
								@Override
								public void onCustomActionCallback(HashMap<String, String> params) {
									ZLThirdLogUtil.logI(" platformname=Facebook " +
											" customAction fun = requestFacebookUserInfo callbackinfo = " + params.toString());
									// Profile fields are merged into the login result map, so a
									// profile key with the same name overwrites the login value.
									hashMap.putAll(params);
									customActionCallback.onAction("onLoginWithFacebook",hashMap);
									Log.d(TAG,"loginThirdPlatform facebook onSuccess!");
								}
							});
				}
			});
			handleRes = "";
		}else if (functionName.equals("consumePurchase")) {
			String purchaseOrderId = params.get("purchaseOrderId");
			// A missing or empty purchaseOrderId is only logged. The branch returns "" in both
			// cases.
			if(purchaseOrderId == null || TextUtils.isEmpty(purchaseOrderId)) {
				LogUtil.e(TAG, "consumePurchase purchaseOrderId error!");
			}else {
				FennoLorSDK.consumePurchaseStandAlone(getActivity(), purchaseOrderId);
			}
			handleRes = "";
		}else if (functionName.equals("checkOwnPurchases")) {
			// Starts a query of owned purchases; its results are not returned by this method.
			FennoLorSDK.queryGooglePayPurchases(getActivity());
			handleRes = "";
		}
		else if (functionName.equals("openNotificationsPermission")) {
			ZLNotificationCheckManager.getInstance(getActivity()).openNotificationsPermission(getActivity());
			handleRes = "";
		}
		else if (functionName.equals("areNotificationsEnabled")) {
			ZLNotificationCheckManager.getInstance(getActivity()).areNotificationsEnabled();
			handleRes = "";
		}else if (functionName.equals("shareApp")) {
			shareApp(params);
			handleRes = "";
		}else if (functionName.equals("sharePicture")) {
			sharePicture(params);
			handleRes = "";
		}else if (functionName.equals("submitAdsInfo")) {
			submitAdsInfo(params);
			handleRes = "";
		}else {
			// Names not handled above go to UnisdkInterfacePlugin first. Only a null result from
			// it passes the call on to the base class.
			handleRes = UnisdkInterfacePlugin.onCustomAction(this, getInitConfig(), getLoginConfig(), getPayConfig(), functionName, params, customActionCallback);
			if (handleRes == null) {
				handleRes = super.customAction(functionName, params, customActionCallback);
			}
		}
		return handleRes;
	}
	
	private void changeDeviceIdNotice(String deviceIdInfo) {
		LogUtil.i(TAG, "changeDeviceIdNotice ");
		// A null or empty payload is logged and ignored. The JSON must contain both curDeviceId
		// and cacheDeviceId, otherwise getString throws into the catch below. An empty curDeviceId
		// is only logged, and the call continues.
		if(deviceIdInfo == null || TextUtils.isEmpty(deviceIdInfo)) {
			LogUtil.e(TAG, "changeDeviceIdNotice deviceIdInfo error!");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(deviceIdInfo);
			String curDeviceId = jsonObject.getString("curDeviceId");
			String cacheDeviceId = jsonObject.getString("cacheDeviceId");
			if(TextUtils.isEmpty(curDeviceId)) {
				LogUtil.e(TAG, "changeDeviceIdNotice curDeviceId error!");
			}
			// A missing class surfaces as ClassNotFoundException and is handled by the catch
			// below.
			Class clazz = Class.forName("com.fennolor.daizong.DaiZong");
			if(clazz == null) {
				LogUtil.e(TAG, "changeDeviceIdNotice daizong class not find");
				return;
			}else {
				Method[] methods = clazz.getDeclaredMethods();
				// The first declared method whose signature text contains reSetDeviceId is invoked
				// with the current and cached ids, and the search then returns. clazz is passed as
				// the receiver, which Method.invoke ignores for a static method.
				for(Method method: methods) {
					String methodStr = method.toString();
					if (methodStr.contains("reSetDeviceId")) {
						method.invoke(clazz, curDeviceId,cacheDeviceId);
						LogUtil.i(TAG, "changeDeviceIdNotice invoke methodName = "+methodStr);
						return;
					}
				}
				LogUtil.i(TAG, "changeDeviceIdNotice method reSetDeviceId not find!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "changeDeviceIdNotice call daizong error!");
		}
	}

	private void shareApp(Map<String, String> params) {
		String imageUrl = params.get("imageUrl");
		String title = params.get("title");
		String description = params.get("description");
		String targetUrl = params.get("targetUrl");
		Log.i("fennolor", "share app");
		// All four fields must be non-empty, otherwise nothing is shared. The app is shared to the
		// Facebook platform with the default content type.
		if (imageUrl == null || imageUrl.equals("") || title == null || title.equals("") || description == null
				|| description.equals("") || targetUrl == null || targetUrl.equals("")) {
			Log.e("fennolor", "share params error");
			return;
		}
		HashMap<String, String> shareParams = new HashMap<String, String>();
		shareParams.put("imageUrl", imageUrl);
		shareParams.put("title", title);
		shareParams.put("description", description);
		shareParams.put("targetUrl", targetUrl);
		FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_FB, ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT);
	}
	private void sharePicture(Map<String, String> params) {
		// Host keys are renamed for the share call: picture_path becomes imageUrl, describe
		// becomes description and linkUrl becomes targetUrl. The target platform comes from
		// params.
		String platform = params.get("platform");
		String imageUrl = params.get("picture_path");
		String title = params.get("title");
		// Only a missing title falls back to the app label. An empty title stays empty and fails
		// the validation below.
		if(title==null){
			title=getApplicationName();
		}
		String description = params.get("describe");
		String targetUrl = params.get("linkUrl");
		Log.i("fennolor", "share app");
		if (platform == null||platform.equals("") ||imageUrl == null || imageUrl.equals("") || title == null || title.equals("") || description == null
				|| description.equals("") || targetUrl == null || targetUrl.equals("")) {
			Log.e("fennolor", "share params error");
			return;
		}
		HashMap<String, String> shareParams = new HashMap<String, String>();
		shareParams.put("imageUrl", imageUrl);
		shareParams.put("title", title);
		shareParams.put("description", description);
		shareParams.put("targetUrl", targetUrl);
		FennoLorSDK.shareGameAppWithType(shareParams, platform, ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE);
	}
	private String getApplicationName(){
		// Returns this package's label from the package manager, or null if the package cannot be
		// found.
		PackageManager packageManager = getActivity().getApplicationContext()
				.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(applicationInfo != null) {
			return (String) packageManager.getApplicationLabel(applicationInfo);
		}
		return null;
	}

	private void submitAdsInfo(Map<String, String> params) {
		String type = params.get("type");
		String price = params.get("price");
		// type is required. Without a price the event is logged with null parameters; with one it
		// carries that price. For example, a type plus price "0.02" sends {"price":"0.02"}.
		if (type == null || type.equals("")) {
			return;
		} else if (price == null || price.equals("")) {
			FennoLorSDK.addLoggerWihtFaceBook(type, null);
		} else {
			Map<String, String> logparam = new HashMap<String, String>();
			logparam.put("price", price);
			FennoLorSDK.addLoggerWihtFaceBook(type, logparam);
		}
	}

	private void onLoginSuccess(int code, String paramStr) {

		try {
			// The accountinfo value is read as text and parsed again as its own object. uni_userid
			// is preferred over userid. Any missing field or a null initParams throws into the
			// catch and reports a login failure.
			JSONObject jo = new JSONObject(paramStr);
			JSONObject info = new JSONObject(jo.getString("accountinfo"));
			String token = info.getString("token");
			String userId;
			if (info.has("uni_userid")) {
				userId = info.getString("uni_userid");
			} else {
				userId = info.getString("userid");
			}
			// Decorated forms. Token "t" with appId "7" becomes "t$sdk$1.0$7", and user id "42"
			// becomes "42$fennolor". The undecorated userid is what loginSucceed receives.
			getAccount().setToken(token + "$sdk$1.0$" + initParams.get("appId").getStringValue());
			getAccount().setUserId(userId + "$fennolor");
			// The saved values are the decorated forms read back from the account.
			save_curUserId = getAccount().getUserId();
			save_curToken = getAccount().getToken();
			// The open id is the raw userid even when uni_userid supplied the account's user id.
			save_curOpenId = info.getString("userid");
			loginSucceed(save_curOpenId);

			String username = "";

			if (info.has("showname")) {
				username = info.getString("showname");
			} else if (info.has("username")) {
				username = info.getString("username");
			}
			// An account counts as a guest when its display name starts with "guest". For such
			// accounts the token and open id are gathered into a map and a log line is written.
			if (username != null && !TextUtils.isEmpty(username) && username.startsWith("guest")) {
				HashMap<String, String> callBackParams = new HashMap<>();
				callBackParams.put("guestToken", save_curToken == null ? "" : save_curToken);
				callBackParams.put("guestOpenId", save_curOpenId == null ? "" : save_curOpenId);
				Log.e(TAG, "extCallBackAction onGuestLogin!");
			}
		} catch (Exception e) {
			loginFailed("Login failed!");
			e.printStackTrace();
		}

	}

}
