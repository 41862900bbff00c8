/*
 * Static entry point of a game SDK that keeps its whole runtime state in static fields: the
 * current Activity, the general and pay listeners, the account store backed by shared preferences,
 * and a single shared dialog. init or initSDKsa must run first, on the main thread, because they
 * set the Activity, the main-thread Handler and the account store that almost every other method
 * reads. Server calls share one path: checkSignature either runs the next step at once, when a
 * cached signature exists, or starts a signature request and hands the step to GetSignResponse.
 * The step then builds a Hashtable of parameters and posts it through HttpUtil from the UI thread
 * to a response class that handles the result. Dialog and toast helpers always run on the main
 * thread and share the one dialog slot, so showing a new dialog dismisses the one before it.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLAlertCallbackListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.plugin.floatView.FloatViewController;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sdk.util.ZLConfigUtil;
import com.fennolor.sdk.util.ZLOperateImageUtils;
import com.fennolor.sdk.util.ZLPermissionUtils;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class FennoLorSDK {
	/**
	 * Also used as the shared-preferences file name in getAccountInfo, init, initSDKsa, start,
	 * quickStart, guestQuickLogin and both pay paths, so changing it makes stored accounts and
	 * signatures unreachable.
	 */
	public static final String TAG = "FennoLorSDK";
	/**
	 * Asset file read by getSdkSvnVersion; its svn_version field is sent as the version parameter
	 * of every signature request.
	 */
	private static final String SDK_SVN_VERSION_FILE_NAME = "channelSvnVersion.json";
	/**
	 * When true, showDailogError appends the debug text to the message it shows; setDebug also
	 * passes the value on to ZLThirdLogUtil.
	 */
	private static boolean bDebug = false;

	/**
	 * Read by onResume to choose between showing and hiding the navigation keys;
	 * isNavigationBarExist is what sets it.
	 */
	public static boolean isShowVirtualKeyFlag() {
		return showVirtualKeyFlag;
	}

	public static void setShowVirtualKeyFlag(boolean showVirtualKeyFlag) {
		FennoLorSDK.showVirtualKeyFlag = showVirtualKeyFlag;
	}

	public static boolean isSznFlag() {
		return sznFlag;
	}

	public static void setSznFlag(boolean sznFlag) {
		FennoLorSDK.sznFlag = sznFlag;
	}

	public static boolean isDebug() {
		return bDebug;
	}

	/**
	 * Keeps the SDK flag and the third-party logging flag in step, so callers should use this
	 * setter rather than writing bDebug alone.
	 */
	public static void setDebug(boolean debug) {
		bDebug = debug;
		ZLThirdLogUtil.setIsDebug(debug);
	}

	/**
	 * The Activity that dialogs, toasts, intents and resource lookups use; init, start,
	 * quickStart, guestQuickLogin, pay, flexionPay, paysa, setCurContext and getDeviceId(Activity,
	 * ...) all overwrite it, so the most recent caller wins. checkCurContext guards most uses.
	 */
	protected static Activity mContext = null;
	/**
	 * General result channel for the host: init results, login success, context errors, device-id
	 * notices and account refreshes all arrive here as a code plus a string.
	 */
	protected static ZLCallbackListener mListener = null;
	/**
	 * Pay result channel; pay, flexionPay, paysa and initSDKsa replace it, and
	 * consumePurchaseStandAlone reports parameter failures to whatever listener is stored here at
	 * that moment.
	 */
	protected static ZLPayCallbackListener mPayListener = null;

	/**
	 * The one slot shared by the error, tip and loading dialogs; each show helper dismisses the
	 * current dialog before building its own, so at most one of them is on screen at a time.
	 */
	private static Dialog dialog = null;
	/**
	 * Last request table stored by doGooglePay or getShowPlatform, whichever ran last;
	 * isSDKShowing(String, String) reads pay_type, bill_id and the other fields back from it to
	 * build the cancel request.
	 */
	protected static Hashtable<String, String> _curPayInfo = null;
	protected static AccountSaveInfo _mAccountInfo = null;

	protected static Map<String, String> _curExtendInfo = null;

	/**
	 * True while SDK screens are up: accountSwitch and quickLoginWithAccount set it, and it goes
	 * back to false when the activity stack empties or clearActivitys runs; isSDKShowing() reports
	 * it.
	 */
	protected static boolean sdk_show_flag = false;
	protected static boolean sdk_getsign_flag = false;
	
	/**
	 * Chooses init's branch: when true, init reports the cached device id and fetches the
	 * signature at once, without the storage-permission request.
	 */
	protected static boolean sdk_stand_alone = false;

	protected static String saveBindAccountOpenid = "";
	protected static String saveBindAccountToken = "";
	protected static String saveBindGuestOpenid = "";
	protected static String saveBindGuestToken = "";
	
	/**
	 * Returns the shared table itself rather than a copy, so a caller's changes show up in later
	 * reads.
	 */
	public static Hashtable<String, String> get_curPayInfo() {
		return _curPayInfo;
	}

	public static void set_curPayInfo(Hashtable<String, String> curPayInfo) {
		_curPayInfo = curPayInfo;
	}

	/**
	 * Builds the account store on first use from the "FennoLorSDK" shared preferences of mContext.
	 * Returns null when there is no usable context, after checkCurContext has sent its failure
	 * callback. Callers that chain straight off this call rely on init or start having set
	 * mContext first.
	 */
	public static AccountSaveInfo getAccountInfo() {
		if (_mAccountInfo == null) {
			if (!checkCurContext()){
				return _mAccountInfo;
			}
			// init and initSDKsa replace this instance outright, while start, quickStart,
			// guestQuickLogin and the pay paths keep it and only point it at fresh preferences
			// through reSetSharedPreferences.
			_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		}
		return _mAccountInfo;
	}

	/**
	 * Keeps the caller's map by reference; later changes the caller makes to it show through.
	 */
	public static void submitExtendInfo(Map<String, String> extendInfo) {
		_curExtendInfo = extendInfo;
	}

	public static void shareGameAppWithType(Map<String, String> share_params, String share_title_str, int share_platform_type) {
		// share_params must be non-null, because the log line calls toString on it before anything
		// else runs.
		LogUtil.LogI(TAG+ " shareGameAppWithType shareParams "+share_params.toString() + " platformType "+ share_title_str + " platformType "+share_platform_type);
		ThirdSDKUtils.shareGameWithType(mContext, share_params, share_title_str, share_platform_type);
	}
	
	/**
	 * Reads the userid field from the stored map of the current account and returns "" when there
	 * is no current account; it calls getAccountInfo() directly, so a context must already be set.
	 */
	protected static String getUserId() {

		LogUtil.LogI(TAG+ " getUserId  ");
		
		AccountKey curAccountKey = getAccountInfo().getCurAccount();
		if (curAccountKey != null) {
			Map<String, String> curAccount = getAccountInfo().getAccountMap(curAccountKey);
			return StringUtil.formatString(curAccount.get("userid"));
		}
		return "";
	}

	/**
	 * Reads the whole asset into one string, parses it as JSON and returns svn_version; for
	 * example, a file holding {"svn_version": 1234} gives 1234. A missing file, non-JSON content
	 * or a missing field all give 0, with a log line for the first two.
	 */
	public static int getSdkSvnVersion(Context context) {
		int sdk_svn_version = 0;
		try {
			StringBuilder builder = new StringBuilder();
			AssetManager manager = context.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(manager.open(SDK_SVN_VERSION_FILE_NAME)));

			String line;
			while ((line = bf.readLine()) != null) {
				builder.append(line);
			}
			bf.close();
			JSONObject svnJsonObject = new JSONObject(builder.toString());
			sdk_svn_version = svnJsonObject.optInt("svn_version",0);
		} catch (IOException e) {
			Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not exist");
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not json data");
			e.printStackTrace();
		}
		return sdk_svn_version;
	}

	/**
	 * Returns false when the account store cannot be built because there is no context; otherwise
	 * it asks the store.
	 */
	protected static boolean isLogined() {

		LogUtil.LogI(TAG+ " isLogined  ");
		
		if (getAccountInfo() != null) {
			return getAccountInfo().isLogined();
		}
		return false;
	}

	/**
	 * Looks up the token of the current account, giving "" when there is no current account or no
	 * stored map for it; it is sent as the token parameter of the pay and cancel requests.
	 */
	protected static String getAccessToken() {

		LogUtil.LogI(TAG+ " getAccessToken  ");
		String access_token = "";
		AccountKey curAccount = getAccountInfo().getCurAccount();
		if (curAccount != null) {
			Map<String, String> accountMap = getAccountInfo().getAccountMap(curAccount);
			if (accountMap != null) {
				access_token = StringUtil.formatString(accountMap.get("token"));
			}
		}
		return access_token;
	}

	/**
	 * Holds the SDK screens that registered through addActivity, so clearActivitys can close them
	 * all together.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	protected static void addActivity(Activity activity) {
		// Rebuilds the stack if it has been cleared to null, so registering never fails on a
		// missing stack.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Finishes the activity even when it was never registered; sdk_show_flag drops to false only
	 * once the last registered screen has gone.
	 */
	protected static void finishActivity(Activity activity) {
		if (activity != null) {
			if (activityStack != null) {
				activityStack.remove(activity);
				activity.finish();
				if (activityStack.size() == 0) {
					sdk_show_flag = false;
				}
			}
		}
	}

	/**
	 * Walks a copy because finishActivity removes entries from activityStack, and removing from
	 * the same Stack while iterating it would throw ConcurrentModificationException. It then
	 * dismisses the shared dialog and clears the show flag even when no screens were open.
	 */
	protected static void clearActivitys() {
		if (activityStack != null && !activityStack.equals("")) {
			Stack<Activity> activitiesCopy = new Stack<Activity>();
			activitiesCopy.addAll(activityStack);
			for (Activity activity : activitiesCopy) {
				if (activity != null) {
					finishActivity(activity);
				}
			}
		}
		dismiss();
		sdk_show_flag = false;
	}

	/**
	 * Matches classes with equals, so subclasses of cls are not closed; it walks a copy for the
	 * same reason as clearActivitys. A null class is ignored.
	 */
	protected static void finishActivity(Class<?> cls) {
		if (cls == null) {
			return;
		}
		Stack<Activity> activitiesCopy = new Stack<Activity>();
		activitiesCopy.addAll(activityStack);
		for (Activity activity : activitiesCopy) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * Each call creates a new Toast and stores it here; the earlier toast is left to run out on
	 * its own.
	 */
	private static Toast zlsdk_toast;

	/**
	 * Null text is ignored; the toast is built inside runOnMainThread because a Toast must be
	 * created on a thread with a Looper. It is made with empty text and then given the real text.
	 */
	public static void showShortToast(final String toastStr) {
		if(!checkCurContext()){
			return ;
		}
		if(toastStr == null){
			return ;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				zlsdk_toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
				zlsdk_toast.setDuration(Toast.LENGTH_SHORT);
				zlsdk_toast.setText(toastStr);
				zlsdk_toast.show();
			}
		});
	}

	/**
	 * Same as showShortToast but with the long duration; it returns without a callback when no
	 * context is set.
	 */
	public static void showLongToast(final String toastStr) {
		if (!checkCurContext()) {
			return;
		}
		if (toastStr == null) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				zlsdk_toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
				zlsdk_toast.setDuration(Toast.LENGTH_LONG);
				zlsdk_toast.setText(toastStr);
				zlsdk_toast.show();
			}
		});
	}
	
	/**
	 * One-button error dialog built from the sdk_error layout; ids, the layout and the style are
	 * all looked up by name at run time. It does nothing when the activity is null or its root
	 * view is not shown, so no dialog is attached to an off-screen window. In debug mode the text
	 * becomes message plus " info = " plus debugInfo; for example "Pay failed" with null debugInfo
	 * shows "Pay failed info = ".
	 */
	protected static void showDailogError(final Activity curActivity, final String messageStr,final String  debugInfo, final ZLCallbackListener listener) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(curActivity == null){
						LogUtil.LogE("showDailogError curActivity is null!");
						return ;
					}
					if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
						LogUtil.LogE("showDailogError curActivity is not show!");
						return ;
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = new Dialog(curActivity, getResourceId("dialog_style", "style"));
					View view = LayoutInflater.from(curActivity).inflate(getResourceId("sdk_error", "layout"), null);
					dialog.setContentView(view);
					TextView error_txt_message = (TextView) view.findViewById(getResourceId("txt_error"));
					if(isDebug()){
						String info = debugInfo;
						if(info == null || TextUtils.isEmpty(info)){
							info = "";
						}
						LogUtil.LogE(messageStr + " info = "+ info);
						error_txt_message.setText(messageStr + " info = "+ info);
					}else{
						error_txt_message.setText(messageStr);						
					}
					
					Button error_btnOK = (Button) view.findViewById(getResourceId("button_sure"));
					error_btnOK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								// The OK button reports (0, ""); the dialog is cancelable, so
								// closing it with Back dismisses it without calling the listener.
								listener.onResponse(0, "");
							}
						}
					});
					dialog.setCancelable(true);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "showDailogWithType error!");
				}
			}
		});
	}

	/**
	 * Two-button tip dialog built from the sdk_tip layout: the sure button reports 1 and the
	 * cancel button reports 0. It is not cancelable, so Back cannot close it without one of the
	 * two answers; only another dialog replacing it or dismiss can.
	 */
	protected static void showDailogWithType(final Activity curActivity, final String messageStr, final ZLCallbackListener listener) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (curActivity == null) {
						LogUtil.LogE("showDailogWithType curActivity is null!");
						return;
					}
					if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
						LogUtil.LogE("showDailogWithType curActivity is not show!");
						return;
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = new Dialog(curActivity, getResourceId("dialog_style", "style"));
					View view = LayoutInflater.from(curActivity).inflate(getResourceId("sdk_tip", "layout"), null);
					dialog.setContentView(view);
					TextView tip_txt_message = (TextView) view.findViewById(getResourceId("txt_tip"));
					tip_txt_message.setText(messageStr);
					Button tip_btnOK = (Button) view.findViewById(getResourceId("button_sure"));
					tip_btnOK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onResponse(1, "");
							}
						}
					});
					Button tip_btnCancel = (Button) view.findViewById(getResourceId("button_cancel"));
					tip_btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onResponse(0, "");
							}
						}
					});
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "showDailogWithType error!");
				}
			}
		});
	}

	/**
	 * Tip dialog with a caller-chosen layout and button texts. The layout name must resolve to an
	 * id above 0, and that check runs before anything is posted. The layout must contain txt_tip,
	 * button_sure and button_cancel, or the null view makes the posted block throw, which the
	 * catch below logs. The buttons call onSure and onCancel instead of passing a code.
	 */
	protected static void showDailogWithType(final Activity curActivity,final String layoutName, final String messageStr, final ZLAlertCallbackListener listener,final String sureBtnText,final String cancelBtnText) {
		if(layoutName == null  ||  "".equals(layoutName)){
			return;
		}
		final int dialogid = getResourceId(layoutName, "layout");
		if(dialogid <= 0){
			return ;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (curActivity == null) {
						LogUtil.LogE("showDailogWithType curActivity is null!");
						return;
					}
					if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
						LogUtil.LogE("showDailogWithType curActivity is not show!");
						return;
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = new Dialog(curActivity,  getResourceId("dialog_style", "style"));
					View view = LayoutInflater.from(curActivity).inflate(dialogid, null);
					dialog.setContentView(view);
					TextView tip_txt_message = (TextView) view.findViewById(getResourceId("txt_tip"));
					tip_txt_message.setText(messageStr);
					Button tip_btnOK = (Button) view.findViewById(getResourceId("button_sure"));
					tip_btnOK.setText(sureBtnText);
					tip_btnOK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onSure();
							}
						}
					});
					Button tip_btnCancel = (Button) view.findViewById(getResourceId("button_cancel"));
					tip_btnCancel.setText(cancelBtnText);
					tip_btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onCancel();
							}
						}
					});
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "showDailogWithType error!");
				}
			}
		});
	}

	/**
	 * messageResId is a string resource id, as returned by getResourceMsg. The dialog has no
	 * buttons and is not cancelable, so it stays up until dismiss or closeDailog runs or another
	 * dialog takes the slot.
	 */
	protected static void showDailogLoading(final Activity curActivity, final int messageResId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(curActivity == null){
						LogUtil.LogE("showDailogWithType curActivity is null!");
						return ;
					}
					if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
						LogUtil.LogE("showDailogWithType curActivity is not show!");
						return ;
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = new Dialog(curActivity, getResourceId("dialog_style", "style"));
					View view = LayoutInflater.from(curActivity).inflate(getResourceId("sdk_loading", "layout"), null);
					TextView tip_txt_message = (TextView) view.findViewById(getResourceId("txt_loading"));
					// The text is set before setContentView, which works because findViewById here
					// runs on the inflated view, not on the dialog.
					tip_txt_message.setText(messageResId);
					dialog.setContentView(view);
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "showDailogLoading error!");
				}
			}
		});
	}

	/**
	 * Posted like the show helpers, so it runs after any show already queued and before any show
	 * queued later. The slot is cleared only when the dialog is showing; a dialog that is not
	 * showing stays referenced.
	 */
	protected static void dismiss() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "dismiss error!");
				}
			}
		});
	}

	/**
	 * Created with new Handler() in init and initSDKsa, which binds it to the calling thread's
	 * Looper; posts reach the UI thread only when init runs on the main thread.
	 */
	protected static Handler sMainThreadHandler = null;

	/**
	 * Prefers the Handler and otherwise falls back to mContext.runOnUiThread; when neither is set
	 * the Runnable is dropped without a log.
	 */
	protected static void runOnMainThread(Runnable r) {
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(r);
		} else if (mContext != null && mContext instanceof Activity) {
			mContext.runOnUiThread(r);
		}
	}

	/**
	 * Looks up names in the host app's own package, so the SDK's layouts, styles, ids and strings
	 * must be merged into the app. For example getResourceId("sdk_error", "layout") gives the
	 * app's id for that layout. It returns 0 when the name is missing, when the lookup throws, or
	 * when there is no context.
	 */
	public static int getResourceId(String name, String defType) {
		if (!checkCurContext()){
			return 0;
		}
		try {
			DeviceUtil.getCurLanguage();
			return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.LogE(TAG, e);
		}
		return 0;
	}

	/**
	 * A missing name gives id 0; getString(0) then throws Resources.NotFoundException, which is
	 * caught, so the method returns "" instead of failing.
	 */
	public static String getResourceString(String name){
		if (!checkCurContext()){
			return "";
		}
		try {
			int resID = getResourceId(name, "string");
			return mContext.getResources().getString(resID);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.LogE(TAG, e);
		}
		return "";
	}

	/**
	 * These three wrappers only fix the resource type to string, style or id.
	 */
	protected static int getResourceMsg(String name) {
		return getResourceId(name, "string");
	}

	protected static int getResStyleId(String name) {
		return getResourceId(name, "style");
	}

	protected static int getResourceId(String name) {
		return getResourceId(name, "id");
	}

	/**
	 * Only clears the logged-in flag in the store; the stored accounts, tokens and signature are
	 * left as they are.
	 */
	protected static void logout() {
		getAccountInfo().setIsLogined(false);
	}
	
	/**
	 * Opens the account screen from the current Activity on the main thread and marks the SDK as
	 * showing once the screen has been started.
	 */
	protected static void accountSwitch() {
		if(!checkCurContext()){
			return ;
		}
		if (!checkCurContext()){
			return ;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext,ZLSDKAccountActivity.class);
				mContext.startActivity(intent);
				LogUtil.LogE("sdk 启动成功!");
				sdk_show_flag = true;
			}
		});
	}

	/**
	 * The floating toolbar controller; it is non-null only between showToolBar and hideToolBar.
	 */
	private static FloatViewController mFloatView = null;

	/**
	 * Builds the controller only when an account is current and none exists yet, so repeat calls
	 * do nothing while a controller exists.
	 */
	protected static void showToolBar() {
		if (!checkCurContext()) {
			return;
		}
		if (getAccountInfo().getCurAccount() != null) {
			if (mFloatView == null) {
				mFloatView = new FloatViewController(mContext);
			}
		}
	}

	/**
	 * Removes the toolbar's windows and drops the reference, so the next showToolBar builds a new
	 * controller.
	 */
	protected static void hideToolBar() {
		if (mFloatView != null) {
			mFloatView.removeAllWindow();
			mFloatView = null;
		}
	}

	/**
	 * Tries the id from DeviceUtil first and falls back to the cached id when that is empty; it
	 * gives "" when the cache is also null or when there is no context.
	 */
	protected static String getDeviceId() {

		LogUtil.LogI(TAG+ " getDeviceId  ");
		
		if (!checkCurContext()){
			return "";
		}
		String dev = DeviceUtil.getInstance().getDeviceId();
		if(TextUtils.isEmpty(dev)){
			dev = getCacheDeviceId();
			if(dev == null){
				return "";
			}
		}
		return dev;
	}

	/**
	 * Returns Build.BRAND, the device brand, not the Android version; it gives "" when there is no
	 * context.
	 */
	protected static String getDeviceSys() {

		LogUtil.LogI(TAG+ " getDeviceSys"  );
		
		String ret = "";
		if (!checkCurContext()){
			return "";
		}
		try {
			ret = android.os.Build.BRAND;
		} catch (Exception e) {
			LogUtil.LogE(TAG+ " getDeviceSys error!"  );
		}
		return ret;
	}

	/**
	 * Gate used before each signed request. With a cached signature the listener runs at once on
	 * the caller's thread and the method returns true. Without one, it starts
	 * getSignaInfo(listener), which passes the listener to GetSignResponse, and returns false.
	 * Without a context it returns false and the listener is never called. Callers do their work
	 * in the listener, not on the return value.
	 */
	protected static Boolean checkSignature(ZLGetHttpInfoCallbackListener listener) {
		Boolean sig_ret = false;
		if(!checkCurContext()){
			return sig_ret;
		}
		String sig = getLocalSignature();
		if (sig == null || sig.equals("")) {
			// When there is no network, getSignaInfo only shows a toast, so the caller's listener
			// is never called and the requested step does not happen.
			getSignaInfo(listener);
			return sig_ret;
		}
		if(listener != null){
			listener.onResponse();
		}
		return true;
	}
	
	/**
	 * Requests a new signature with appid, appkey, device_uuid and the asset version, and hands
	 * the listener to GetSignResponse. With no network it shows a toast and returns without
	 * calling the listener.
	 */
	protected static void getSignaInfo(ZLGetHttpInfoCallbackListener listener){
		LogUtil.LogI(TAG+ " getSignaInfo callback"  );
		if(!checkCurContext()){
			return ;
		}
		if(!DeviceUtil.isNetworkAvailable(mContext)){
			LogUtil.LogE("has no network!");
			showShortToast(getResourceString("info_msg_has_no_network"));
			return ;
		}
		// 获得签名以及生命周期
		int version = getSdkSvnVersion(mContext);
		final Hashtable<String, String> paramTable = StringUtil.ofTable(
				"appid", HttpConstant.getZlAppId(),
				"appkey", HttpConstant.getAppKey(),
				"device_uuid", getDeviceId(),
				"version", String.valueOf(version));
		// GetSignResponse receives the listener, so whatever the caller chained on checkSignature
		// continues from the response side.
		final GetSignResponse httpResponse = new GetSignResponse(mContext,listener);
		// The request is always sent from the UI thread through mContext, whichever thread called
		// this method.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});
	}

	/**
	 * Variant used by init, by the permission-success path and by signature-error recovery. Its
	 * response listener asks for the third-party platform display config, but only once per
	 * process, as guarded by is_get_show_plat.
	 */
	protected static void getSignaInfo(){
		LogUtil.LogI(TAG+ " getSignaInfo"  );
		if(!checkCurContext()){
			return ;
		}
		if(!DeviceUtil.isNetworkAvailable(mContext)){
			LogUtil.LogE("has no network!");
			showShortToast(getResourceString("info_msg_has_no_network"));
			return ;
		}
		// 获得签名以及生命周期
		HttpConstant.getZlSvrIndex();
		int version = getSdkSvnVersion(mContext);
		final Hashtable<String, String> paramTable = StringUtil.ofTable(
				"appid", HttpConstant.getZlAppId(),
				"appkey", HttpConstant.getAppKey(),
				"device_uuid", getDeviceId(),
				"version", String.valueOf(version));
		final GetSignResponse httpResponse = new GetSignResponse(mContext,new  ZLGetHttpInfoCallbackListener(){
			@Override
			public void onResponse() {
				// The flag is set only after the request is sent, so later signature refreshes do
				// not repeat the config request.
				if(!is_get_show_plat){
					getShowPlatform();
					is_get_show_plat = true;
				}
			}
		});
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});
	}

	protected static void closeDailog() {
		dismiss();
	}

	/**
	 * A signature counts only when both it and its saved life value are non-empty; otherwise "" is
	 * returned, and checkSignature treats that as the signal to fetch a new one.
	 */
	protected static String getLocalSignature() {
		if (getAccountInfo() != null) {
			String signature = getAccountInfo().getSaveSignature();
			String signTime = getAccountInfo().getSaveSignLife();
			if (signature != null && signTime != null && !signature.equals("") && !signTime.equals("")) {
				return signature;
			}
		}
		LogUtil.LogI(TAG + " getLocalSignature error!");
		return "";
	}

	/**
	 * Holds an ActivityInfo orientation constant taken from the host Activity in initSDKsa; its
	 * default of 0 is the value of SCREEN_ORIENTATION_LANDSCAPE.
	 */
	protected static int ScreenOrientation;

	/**
	 * Does nothing before a context exists; otherwise it stores the value for
	 * setActivityScreenOrientation to apply.
	 */
	protected static void setScreenOrientation(int orientation) {

		LogUtil.LogI(TAG+ " setScreenOrientation"  );
		
		if (mContext == null) {
			return;
		}
		if (ScreenOrientation < -1) {
			return;
		}
		ScreenOrientation = orientation;
	}

	/**
	 * Applies the stored orientation only below API 24, and only when it differs from the
	 * activity's current request, since setRequestedOrientation can set off a configuration
	 * change.
	 */
	protected static void setActivityScreenOrientation(Activity activity) {

		LogUtil.LogI(TAG+ " setActivityScreenOrientation"  );
		
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			return;
		}
		
		if (activity == null) {
			return;
		}

		if (ScreenOrientation < -1) {
			return;
		}
		if (activity.getRequestedOrientation() != ScreenOrientation) {
			activity.setRequestedOrientation(ScreenOrientation);
		}
	}

	/**
	 * Set once getShowPlatform has been requested from the signature callback in getSignaInfo(),
	 * so the config is fetched at most once per process.
	 */
	protected static boolean is_get_show_plat = false;

	/**
	 * Treats a touch as outside the window when it lies beyond the decor view by more than the
	 * window touch slop. For example, with a slop of 8 and a decor width of 400, x = 405 is still
	 * inside, while x = 409 or x = -9 is outside.
	 */
	protected static boolean isOutOfBounds(Activity context, final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	/**
	 * Suffix for choosing a layout variant: it is "_landscape" except below API 24 when the
	 * configuration is portrait, which gives "_portrait". It also gives "_landscape" when there is
	 * no context or the orientation is undefined.
	 */
	protected static String getLayoutPostfix() {
		if (!checkCurContext()){
			return "_landscape";
		}
		
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			return "_landscape";
		}
		
		String post = "_landscape";
		Configuration cfg = mContext.getResources().getConfiguration();
		int orientation = cfg.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			post = "_landscape";
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			post = "_portrait";
		}
		return post;
	}

	/**
	 * Returns true when it has handled the server code itself and false when the caller must. The
	 * three codes logged as token errors remove the current account, close every SDK screen and
	 * open the account-switch activity with a toast. 10038 shows a toast and fetches a new
	 * signature. 10146 shows an error dialog on the current Activity.
	 */
	protected static boolean checkErrorType(String errorType) {

		LogUtil.LogI(TAG+ " checkErrorType " + errorType);
		
		if (errorType == null || "".equals(errorType)) {
			return false;
		}
		
		if ("10071".equals(errorType) || "10101".equals(errorType) || "10004".equals(errorType)) {
			LogUtil.LogE("token error restart sdk!");
			AccountSaveInfo accountInfo = getAccountInfo();
			if(accountInfo == null){
				LogUtil.LogE("checkErrorType:" + errorType + " account info is null");
				return false;
			}
			// Removing the current account before the switch screen opens means the next autoLogin
			// finds no saved account, unless the user logs in again on that screen.
			accountInfo.removeAccountType(getAccountInfo().getCurAccount());
			FennoLorSDK.clearActivitys();
			if(checkCurContext()){
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mContext,ZLSDKSwitchFennolorAccountActivity.class);
						mContext.startActivity(intent);
						showShortToast(ErrorConstant.GetErrorDesc(errorType, ""));
					}
				});
			}
		} else if ("10038".equals(errorType)) {
			LogUtil.LogE("sign error reget sign!");
			FennoLorSDK.showShortToast(ErrorConstant.GetErrorDesc("10038", ""));
			if(checkCurContext()){
				getSignaInfo();
			}
		}  else if ("10146".equals(errorType)){
			showDailogError(mContext, ErrorConstant.GetErrorDesc("10146", ""), "", null);
		}else {
			return false;
		}
		return true;
	}

	/**
	 * Same handling as checkErrorType(String), but the switch screen and the dialogs use the given
	 * Activity, and it returns false at once when that Activity is null. The extra code 10170
	 * shows the account-already-bound dialog only when showType is non-empty; with an empty
	 * showType it returns false, so the caller handles it.
	 */
	protected static boolean checkErrorType(final Activity mActicity,final String errorType,String showType) {

		LogUtil.LogI(TAG+ " checkErrorType " + errorType + " showtype "+ showType);
		
		if (mActicity == null) {
			return false;
		}
		if (errorType == null || "".equals(errorType)) {
			return false;
		}
		
		if ("10071".equals(errorType) || "10101".equals(errorType) || "10004".equals(errorType)) {
			LogUtil.LogE("token error restart sdk!");
			AccountSaveInfo accountInfo = getAccountInfo();
			if(accountInfo == null){
				LogUtil.LogE("checkErrorType:" + errorType + " account info is null");
				return false;
			}
			accountInfo.removeAccountType(getAccountInfo().getCurAccount());
			FennoLorSDK.clearActivitys();
			if(checkCurContext()){
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mActicity,ZLSDKSwitchFennolorAccountActivity.class);
						mActicity.startActivity(intent);
						showShortToast(ErrorConstant.GetErrorDesc(errorType, ""));
					}
				});
			}
		} else if ("10038".equals(errorType)) {
			LogUtil.LogE("sign error reget sign!");
			FennoLorSDK.showShortToast(ErrorConstant.GetErrorDesc("10038", ""));
			if(checkCurContext()){
				getSignaInfo();
			}
		} else if ("10170".equals(errorType)){
			if(showType != null && !TextUtils.isEmpty(showType)){
				showDailogError(mActicity, ""+ getResourceString("bind_account_already_existed"), "", null);
			}else {
				return false;
			}
		} else if ("10146".equals(errorType)){
			showDailogError(mActicity, ErrorConstant.GetErrorDesc("10146", ""), "", null);
		}
		else {
			return false;
		}
		return true;
	}

	// google pay
	private static void doGooglePay(final ZLPayInfo zjPayInfo) {
		// Sends the Google Play bill request for a checked ZLPayInfo, with pay_type fixed to
		// googlepay and the cached signature and current token. pay calls it only from inside its
		// checkSignature callback. The table is also stored as _curPayInfo, and
		// GetGooglePayBindInfoResponse receives the pay info so it can carry on with the purchase.
		LogUtil.LogE(TAG+" doGoogPay");
		final Hashtable<String, String> paramTable = StringUtil.ofTable(
				"appid", HttpConstant.getZlAppId(),
				"openid", zjPayInfo.getOpenid(),
				"sig", getLocalSignature(),
				"token", getAccessToken(),
				"order_id", zjPayInfo.getOrderId(),
				"server_id", zjPayInfo.getServer_id(),
				"product_id", zjPayInfo.getProduct_id(),
				"amount", zjPayInfo.getAmount(),
				"currency", zjPayInfo.getCurrency(),
				"callback_url", zjPayInfo.getGm_callback_url(),
				"pay_type", "googlepay",
				"device_uuid", getDeviceId(),
				"device_type", DeviceUtil.getDeviceType(mContext),
				"device_os", DeviceUtil.getAndroidSysVersion(),
				"roleid", zjPayInfo.getRoleId(),
				"ext_info", zjPayInfo.getExtInfo());
		set_curPayInfo(paramTable);
		final GetGooglePayBindInfoResponse httpResponse = new GetGooglePayBindInfoResponse(mContext, zjPayInfo);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_googleplay_billid_with_openid", paramTable, httpResponse);
			}
		});
	}

	/**
	 * Asks the server which third-party platforms to hide, signed with the cached signature. It
	 * stores its table as _curPayInfo, which replaces any pay table stored there before, and
	 * GetUIConfigResponse handles the answer.
	 */
	private static void getShowPlatform(){
		
		LogUtil.LogD(TAG + " getShowPlatform called");
		
		final  Hashtable<String, String> paramTable =  StringUtil.ofTable(
				"appid",HttpConstant.getZlAppId(),
				"sig", getLocalSignature(),
				"device_uuid", getDeviceId());
		set_curPayInfo(paramTable);
		final GetUIConfigResponse httpResponse = new GetUIConfigResponse(mContext);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_thirdplat_hide", paramTable, httpResponse);
			}
		});
	}

	protected static boolean sznFlag = false;

	/**
	 * The instance hooks below contain no logic and the touch and key hooks always return true;
	 * all of the SDK's state lives in the static fields.
	 */
	public void onCreate(Bundle savedInstanceState) {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	public void onRestart() {
		
	}

	public void onNewIntent(Intent intent) {

	}

	public void onPause() {

	}

	public void onDestroy() {

	}

	public void onBackPressed() {
	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return true;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return true;
	}

	/**
	 * Entry point the host calls on the main thread with its Activity; context must be an
	 * Activity, or the cast below throws ClassCastException. The steps run in order: store the
	 * context and listener, probe for a navigation bar, configure server endpoints, create the
	 * Handler and a new account store, initialise the Facebook, optional FlexionUtils and Google
	 * Play payment modules, then either the stand-alone path or the permission request.
	 */
	public static void init(Context context, ZLCallbackListener listener,String zl_appId,String appkey,ArrayList<String> zl_svr_url,ArrayList<String>  stats_svr_url) {
		LogUtil.LogE(TAG+ " init start!");
		if(context == null || listener == null || appkey == null || zl_appId == null || zl_svr_url == null){
			Toast.makeText(mContext, FennoLorSDK.getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			// Parameter errors go to the listener saved by an earlier init, since the new one has
			// not been stored yet; on a first init nobody hears them except through the toast.
			if ( mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "init sdk params error!");
			}
			return ;
		}
		if(appkey.equals("")  || zl_appId.equals("") || zl_svr_url.isEmpty() || stats_svr_url.isEmpty()){
			Toast.makeText(mContext, FennoLorSDK.getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			if ( mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "init sdk params error!");
			}
			return ;
		}
		mContext = (Activity) context;
		FennoLorSDK.mListener = listener;
		// Runs before the rest so that showVirtualKeyFlag is set by the time the host's onResume
		// calls this class.
		isNavigationBarExist(mContext);
		Hashtable<String, String> params = new Hashtable<>();
		params.put("zl_appId", zl_appId);
		params.put("app_key", appkey);
		// Keys the app id and app key as zl_appId and app_key for HttpConstant; getZlSvrUrl later
		// picks from the server list given here.
		HttpConstant.init(params, zl_svr_url, stats_svr_url);

		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler();
		}
		// Always builds a new store here, unlike getAccountInfo, so a second init rereads
		// preferences through the new Activity.
		_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		try {
			// Loading AsyncTask here runs its static initializer on the calling thread; any
			// exception is only printed.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// third sdk init
		ThirdSDKUtils.initThirdSDK(mContext, ThirdSDKUtils.PLATFORM_FB);

		if(FlexionUtils.getInstance().getIsFlexion()){
			// flexion sdk init
			LogUtil.LogE(TAG+" FlexionUtils flexionInit!");
			FlexionUtils.getInstance().flexionInit(mContext);
		}

		ZLGooglePay.getInstance().initGooglePay(getCurContext());
		// Stand-alone mode: reports code 10000 with the cached device id, or "" when there is
		// none, and then fetches a signature, all without asking for storage permission.
		if(isSdkStandAlone()){
			String cacheDeviceId = getCacheDeviceId();
			if(cacheDeviceId == null || TextUtils.isEmpty(cacheDeviceId)){
				cacheDeviceId = "";
			}
			if(mListener != null) {
				mListener.onResponse(10000,cacheDeviceId);
			}
			getSignaInfo();
		}
		else{
			// request runtime permission
			List<String> permissionInfo =  Arrays.asList("permission_external_storage_request", "permission_external_storage_setting", "permission_external_storage_disagree");
			ZLPermissionUtils.getInstance().requestPermissions(mContext, "android.permission.WRITE_EXTERNAL_STORAGE", permissionInfo, new ZLPermissionUtils.ZLGetPermissionCallBack() {
				@Override
				public void onFail(String permission) {
					LogUtil.LogE(TAG+"requestPermissions onFail! permission = "+permission);
					if ( mListener != null) {
						mListener.onResponse(-9999, "requestPermissions error! init error!");
					}
					// System.exit ends the whole host process, not just the SDK.
					System.exit(0);
				}
				@Override
				public void onCriticalPermissionFail(String permission) {
					LogUtil.LogE(TAG+"requestPermissions onCriticalPermissionFail! permission = "+permission);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
					builder.setCancelable(false);
					builder.setMessage(ZLPermissionUtils.getInstance().getPermissionTipStr(ZLPermissionUtils.getResourceString("permission_deny_close_game")));
					builder.setTitle(ZLPermissionUtils.getResourceString(ZLPermissionUtils.permission_title_request));
					builder.setPositiveButton(ZLPermissionUtils.getResourceString(ZLPermissionUtils.permission_btn_sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
					builder.create().show();
					if ( mListener != null) {
						mListener.onResponse(-9999, "requestPermissions error! init error!");
					}
				}
				@Override
				public void onSuccess(String permission) {
					LogUtil.LogE(TAG+" requestPermissions onSuccess!");
					// The return value is discarded; the lookup runs only after permission is
					// granted.
					getDeviceId();
					getSignaInfo();     // 调用获取sig，
				}
			}, true);
		}

	}

	/**
	 * Accepts only the exact lower-case strings landscape and portrait; anything else, including
	 * null, leaves the previous value in place.
	 */
	public static void setScreenOrientation(String orientation) {
		LogUtil.LogI(TAG+ " setScreenOrientation"  );
		if(orientation == null){
			return ;
		}
		if("landscape".equals(orientation)){
			mScreenOrientation = orientation;
		}else if("portrait".equals(orientation)){
			mScreenOrientation = orientation;
		}
	}

	/**
	 * Defaults to landscape, so isScreenLandscape is true until the host sets portrait.
	 */
	protected static String mScreenOrientation = "landscape";

	public static boolean isScreenLandscape() {
		if ("landscape".equals(mScreenOrientation)) {
			return true;
		}
		return false;
	}

	public static void setShowLogLevel(int logLevel){
		ZLConfigUtil.setShowLog(logLevel);
	}

	/**
	 * Null context reports CONTEXT_ERROR and closes SDK screens. Otherwise mContext is assigned
	 * first, so getAccountInfo can build the store even if init never ran, and the store is
	 * pointed at this Activity's preferences before the account screen opens.
	 */
	public static void start(Context context) {
		LogUtil.LogE(TAG+ " zulongsdk start!");
		if(context == null){
			LogUtil.LogE(TAG+"start context is null!");
			if (mListener != null){
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
			}
			clearActivitys();
			return ;
		}
		mContext = (Activity) context;
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		accountSwitch();
	}

	/**
	 * Runs on the UI thread. When an account is saved it logs in with that account's stored token,
	 * otherwise it does a guest login, and both wait on checkSignature. Without a context it
	 * returns after checkCurContext has reported the error.
	 */
	public static void autoLogin(){
		LogUtil.LogE(TAG+ " zulongsdk autoLogin!");
		if(!checkCurContext()){
			return ;
		}
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				LogUtil.LogI(TAG+"autoLogin is strart!");
				final AccountKey curAccount = getAccountInfo().getCurAccount();
				if(curAccount != null){
					checkSignature(new ZLGetHttpInfoCallbackListener() {
						@Override
						public void onResponse() {
							loginWithSaveAccount(curAccount);
						}
					});
				}else{
					checkSignature(new ZLGetHttpInfoCallbackListener() {
						@Override
						public void onResponse() {
							guestQuickLoginNew();
						}
					});
				}
			}
		});
	}

	/**
	 * Like start, but instead of opening the account screen it attempts a login at once through
	 * quickLoginWithAccount; the getNetworkAccess result here is discarded.
	 */
	public static void quickStart(Context context) {
		LogUtil.LogE(TAG+ " zulongsdk quickStart!");
		if(context == null){
			LogUtil.LogE(TAG+"start context is null!");
			if (mListener != null){
				mListener.onResponse(-10002, "context error in quickStart sdk!");
			}
			clearActivitys();
			return ;
		}
		mContext = (Activity) context;
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		DeviceUtil.getNetworkAccess(mContext);
		quickLoginWithAccount();
	}

	/**
	 * Unlike autoLogin, the saved-account path always fetches a new signature through getSignaInfo
	 * instead of reusing the cached one, and the no-account path opens the account screen rather
	 * than a guest login. sdk_show_flag is set in both cases as soon as the work is scheduled,
	 * before any login result arrives.
	 */
	protected static void quickLoginWithAccount() {
		LogUtil.LogE(TAG+ " zulongsdk quickLoginWithAccount!");
		if(!checkCurContext()){
			return ;
		}
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				final AccountKey curAccount = getAccountInfo().getCurAccount();
				if(curAccount != null){
					if(!checkCurContext()){
						return ;
					}
					getSignaInfo(new ZLGetHttpInfoCallbackListener() {
						@Override
						public void onResponse() {
							loginWithSaveAccount(curAccount);
						}
					});
				}else{
					if(!checkCurContext()){
						return ;
					}
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(mContext,ZLSDKAccountActivity.class);
							mContext.startActivity(intent);
						}
					});
				}
				LogUtil.LogI("sdk 启动成功!");
				sdk_show_flag = true;
			}
		});
	}

	/**
	 * With no stored token for the account it falls back to the account screen. Otherwise it posts
	 * login_with_token with device data and an info JSON of memory, network access and an empty
	 * idfa, under a loading dialog; LoginWithTokenResponse handles the answer.
	 */
	protected static void loginWithSaveAccount(final AccountKey curAccount){
		LogUtil.LogE(TAG+ " loginWithSaveAccount!");
		String token = getAccountInfo().getSaveToken(curAccount);
		if(token == null || token.isEmpty()){
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mContext,ZLSDKAccountActivity.class);
					mContext.startActivity(intent);
				}
			});
			return ;
		}
		String userId = curAccount.getUserId();
		String memoryInfo = DeviceUtil.getSystemMemory(mContext);
		String networkInfo = DeviceUtil.getNetworkAccess(mContext);
		String idfaInfo = "";
		String info = JSONUtil.toJsonString(StringUtil.ofTable("memory",memoryInfo,
				"network_access", networkInfo,
				"idfa", idfaInfo
		));
		// Guards the case where JSONUtil returns null, so the info parameter is never null.
		if(info == null){
			info = "";
		}
		final Hashtable<String, String> paramTable = StringUtil.ofTable(
				"appid", HttpConstant.getZlAppId(),
				"sig", getLocalSignature(),
				"openid", userId,
				"token", token,
				"dev_id", getDeviceId(),
				"dev_type", DeviceUtil.getDeviceType(mContext),
				"dev_model", DeviceUtil.getDeviceModel(),
				"dev_sys", DeviceUtil.getAndroidSysVersion(),
				"dev_carrier", DeviceUtil.getDeviceCarrier(mContext),
				"info", info);
		final LoginWithTokenResponse httpResponse = new LoginWithTokenResponse(mContext);
		showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, httpResponse);
			}
		});
	}

	/**
	 * listener must be non-null and the list may hold at most 20 ids; 20 is accepted and 21 is
	 * rejected with an error dialog. The list itself must be non-null, because size() is called on
	 * it.
	 */
	public static void getProductPrice(Activity activity,List<String> productidSet, ZLPayGetPriceCallbackListener listener) {
		LogUtil.LogE(TAG+" getProductPrice start!");
		if(listener == null){
			LogUtil.LogE(TAG+" getProductPrice ZLPayGetPriceCallbackListener is null!");
			showDailogError(activity, getResourceString("parameter_error"), "", null);
			return ;
		}
		if(productidSet.size() > 20){
			LogUtil.LogE(TAG+" getProductPrice productSet more than 20!");
			showDailogError(activity, getResourceString("parameter_error"), "", null);
			return ;
		}
		ZLGooglePay.getInstance().getProductPrice(activity, productidSet, listener);
	}

	/**
	 * Subscription counterpart of getProductPrice with the same listener and 20-id limits; it
	 * reuses that method's log text.
	 */
	public static void getSUBSProductPrice(Activity activity, List<String> productSet, ZLPayGetPriceCallbackListener listener){
		LogUtil.LogE(TAG+" getProductPrice start!");
		if(listener == null){
			LogUtil.LogE(TAG+" getProductPrice ZLPayGetPriceCallbackListener is null!");
			showDailogError(activity, getResourceString("parameter_error"), "", null);
			return ;
		}
		if(productSet.size() > 20){
			LogUtil.LogE(TAG+" getProductPrice productSet more than 20!");
			showDailogError(activity, getResourceString("parameter_error"), "", null);
			return ;
		}
		ZLGooglePay.getInstance().getSUBSProductPrice(activity, productSet, listener);
	}

	/**
	 * Does nothing but log when activity is null; otherwise ZLGooglePay does the query.
	 */
	public static void queryGooglePayPurchases(Activity activity){
		if(activity == null){
			LogUtil.LogE(TAG+ "queryGooglePayPurchases params is null!");
			return ;
		}
		ZLGooglePay.getInstance().queryGooglePayPurchases(activity);
	}

	/**
	 * Requires a logged-in account and a non-null payListener, which becomes the shared
	 * mPayListener. memo is what ZLPayInfo receives in the amount position, product_name in the
	 * currency position and callbackinfo as ext info; cp_order_id and cpOrderTime have no place.
	 */
	public static void pay(Context context, final String product_id, final String bill_id, final String server_id, final String product_name, final String role_id,
						   final String cp_order_id, final String memo, final String callbackinfo, final String gm_callback_url, final String cpOrderTime,
						   ZLPayCallbackListener payListener) {
		LogUtil.LogE(TAG+" pay start!");
		if(context == null){
			LogUtil.LogE(TAG+"start context is null!");
			if (mListener != null){
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
			}
			clearActivitys();
			return ;
		}
		mContext = (Activity) context;
		// The store is pointed at this Activity's preferences before the logged-in check, so the
		// check reads the current Activity's data.
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		if(getAccountInfo() == null || !getAccountInfo().isLogined()){
			showDailogError(mContext, getResourceString("error_pay_nouser"), "", null);
			return ;
		}
		if(payListener != null){
			mPayListener = payListener;
			final String userId = getUserId();
			final ZLPayInfo zjPayInfo = new ZLPayInfo(product_id, bill_id, memo, product_name, server_id, gm_callback_url, userId, role_id, callbackinfo, "", "");
			if(!zjPayInfo.checkPayInfo()){
				showDailogError(mContext, getResourceString("parameter_error"), "", null);
				return ;
			}
			// The loading dialog and the bill request happen only once a signature is known. If
			// the signature must be fetched and there is no network, getSignaInfo shows only a
			// toast, so neither the dialog nor any pay callback follows.
			checkSignature(new ZLGetHttpInfoCallbackListener() {
				@Override
				public void onResponse() {
					showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
					doGooglePay(zjPayInfo);
				}
			});
			// The log runs as soon as the work is scheduled, not when the payment completes.
			LogUtil.LogE("启动支付!");
		}else{
			showDailogError(mContext, getResourceString("parameter_error"), "", null);
		}
	}

	/**
	 * Payment through FlexionUtils; it is refused with an error dialog when FlexionUtils does not
	 * report itself active. This check runs before the context is replaced, so that dialog goes to
	 * the previous Activity. The ZLPayInfo here takes the arguments in the order shown, which
	 * differs from the order pay uses.
	 */
	public static void flexionPay(final Context context, final String cpOrderId, final String gameOrderId, final String roleId, final String currencyHardCode,
						   final String productId, final String price, final String extInfo, final String memo, ZLPayCallbackListener payListener) {
		LogUtil.LogE(TAG+" flexionPay start!");
		if(!FlexionUtils.getInstance().getIsFlexion()){
			showDailogError(mContext, getResourceString("error_nothave_paytype"), "", null);
			return ;
		}
		if(context == null){
			LogUtil.LogE(TAG+"start context is null!");
			if (mListener != null){
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
			}
			clearActivitys();
			return ;
		}
		mContext = (Activity) context;
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		if(getAccountInfo() == null || !getAccountInfo().isLogined()){
			showDailogError(mContext, getResourceString("error_pay_nouser"), "", null);
			return ;
		}
		if(payListener != null){
			mPayListener = payListener;
			final String userId = getUserId();
			final ZLPayInfo zlPayInfo = new ZLPayInfo(cpOrderId, gameOrderId, roleId, currencyHardCode, productId, price, userId, extInfo, memo, "","");
			if(!zlPayInfo.checkPayInfo()){
				showDailogError(mContext, getResourceString("parameter_error"), "", null);
				return ;
			}
			checkSignature(new ZLGetHttpInfoCallbackListener() {
				@Override
				public void onResponse() {
					showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
					// FlexionUtils takes over from here with the checked pay info, under the
					// loading dialog shown just before.
					FlexionUtils.getInstance().getFlexionBillId(mContext, zlPayInfo);
				}
			});
			LogUtil.LogE("启动flexion支付!");
		}else{
			showDailogError(mContext, getResourceString("parameter_error"), "", null);
		}
	}

	/**
	 * The host Activity must forward its permission results here, or the callbacks passed to
	 * ZLPermissionUtils by init and getDeviceId never fire.
	 */
	public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		LogUtil.LogE(TAG +" handleRequestPermissionsResult requestCode "+requestCode + " permissions "+ Arrays.toString(permissions) + " grantResults "+ Arrays.toString(grantResults));
		ZLPermissionUtils.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	/**
	 * Hands each result to the permission, third-party login and image helpers in turn and always
	 * returns true, whether or not any of them used it.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		LogUtil.LogE(TAG +" handleActivityResult requestCode "+requestCode + " resultCode "+ resultCode + " data "+ data);
		ZLPermissionUtils.getInstance().onActivityResult(requestCode,resultCode,data);
		ZLThirdParty.getInstance().onActivityResult(getCurContext(), requestCode, resultCode, data);
		ZLOperateImageUtils.getInstance().onActivityResult(requestCode,resultCode,data);
		return true;
	}

	/**
	 * Returns the stored nickname of the current account, or "" when no account store can be
	 * built.
	 */
	public static String getCurUserName(){

		LogUtil.LogI(TAG+ " getCurUserName "  );

		if(getAccountInfo() == null){
			LogUtil.LogE("getCurUserName error getAccountInfo() is null!"  );
			return "";
		}
		return getAccountInfo().getNickname(getAccountInfo().getCurAccount());
	}

	/**
	 * Failing this check has side effects: it sends CONTEXT_ERROR to mListener, closes all SDK
	 * screens and dismisses the shared dialog. Every public method that starts with it therefore
	 * reports the error to the host as well as returning.
	 */
	public static boolean checkCurContext(){
		if (mContext != null && mContext.getResources() != null && mContext.getPackageName() != null){
			return true;
		}
		if (mListener != null){
			mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
		}
		clearActivitys();
		LogUtil.LogE("context error restart sdk!");
		return false;
	}

	/**
	 * Swaps only the Activity; listeners, the account store and the Handler stay as they were.
	 */
	public static boolean setCurContext(Activity activity){

		if(activity == null){
			LogUtil.LogE("setCurContext mActivity error!"  );
			return false;
		}
		if (activity != null && activity.getResources() != null && activity.getPackageName() != null){
			mContext = activity;
			LogUtil.LogE("setCurContext success!"  );
			return true;
		}
		return false;
	}

	public static Activity getCurContext(){
		return mContext;
	}

	/**
	 * Opens the user-center web screen with the current account's token and userid as intent
	 * extras; a logged-out user gets a toast instead.
	 */
	public static void startUserCenter(){
		LogUtil.LogE(TAG + " startUserCenter ");
		if(!checkCurContext()){
			return ;
		}
		if(!isLogined()){
			showShortToast(getResourceString("error_need_login_first"));
			return ;
		}
		if(getAccountInfo() == null){
			LogUtil.LogE("Account Info is null");
			return ;
		}
		AccountKey curAccount = getAccountInfo().getCurAccount();
		if(curAccount == null){
			LogUtil.LogE("current account key is null");
			return ;
		}
		final String token = getAccountInfo().getToken(curAccount);
		final String userid = curAccount.getUserId();
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("userid", userid);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Same as startUserCenter but adds the caller's path as the urlfunadd extra; an empty or null
	 * path is rejected before the context check.
	 */
	public static void startUserCenterWithAPI(final String urlFunAddStr){
		LogUtil.LogE(TAG + " startUserCenterWithAPI " + urlFunAddStr);
		if(urlFunAddStr == null || urlFunAddStr.isEmpty()){
			LogUtil.LogE("start usercenter urlFunAdd is error!");
			return ;
		}
		if(!checkCurContext()){
			return ;
		}
		if(!isLogined()){
			showShortToast(getResourceString("error_need_login_first"));
			return ;
		}
		if(getAccountInfo() == null){
			LogUtil.LogE("Account Info is null");
			return ;
		}
		AccountKey curAccount = getAccountInfo().getCurAccount();
		if(curAccount == null){
			LogUtil.LogE("current account key is null");
			return ;
		}
		final String token = getAccountInfo().getToken(curAccount);
		final String userid = curAccount.getUserId();
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("userid", userid);
				intent.putExtra("urlfunadd", urlFunAddStr);
				mContext.startActivity(intent);
			}
		});
	}

	public static boolean isSDKShowing() {
		return sdk_show_flag;
	}

	/**
	 * Sends a cancel-bill request built from _curPayInfo when the stored pay_type equals pay_type
	 * and a bill_id is stored; otherwise it does nothing. pay_type must be non-null, because
	 * equals is called on it. The request is a GET, and CancelBillResponse handles the answer.
	 */
	public static void isSDKShowing(final String pay_type, String cancel_type) {

		LogUtil.LogI(TAG + " isSDKShowing "  );

		if(get_curPayInfo() == null){
			return ;
		}
		if(get_curPayInfo().get("pay_type") != null && !"".equals(get_curPayInfo().get("pay_type"))){
			if(pay_type.equals(get_curPayInfo().get("pay_type")) && get_curPayInfo().get("bill_id") != null && !"".equals(get_curPayInfo().get("bill_id"))){
				checkSignature(new ZLGetHttpInfoCallbackListener() {
					@Override
					public void onResponse() {
						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid",HttpConstant.getZlAppId(),
								"username",get_curPayInfo().get("username"),
								"sig", getLocalSignature(),
								"token", getAccessToken(),
								"product_id", get_curPayInfo().get("product_id"),
								"amount", get_curPayInfo().get("amount"),
								"currency", get_curPayInfo().get("currency"),
								"pay_type", pay_type,
								"bill_id",get_curPayInfo().get("bill_id"),
								"device_uuid", getDeviceId(),
								"device_type", DeviceUtil.getDeviceType(mContext),
								"device_os", DeviceUtil.getAndroidSysVersion(),
								"ext_info",get_curPayInfo().get("ext_info"),
								"cancel_type", cancel_type
						);
						final CancelBillResponse httpResponse = new CancelBillResponse(mContext);
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/cancel_billid_with_openid", paramTable, httpResponse);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Created on first use from the Activity current at that moment and reused afterwards, even
	 * after mContext changes.
	 */
	private static AppEventsLogger faceBookLogger = null;
	/**
	 * Logs a named Facebook app event, copying the map into a Bundle of string values; an empty or
	 * null map logs the name alone. It does nothing without a context, an initialised Facebook SDK
	 * or a non-empty event name.
	 */
	public static void addLoggerWihtFaceBook(String logType,Map<String,String> combination){

		LogUtil.LogI(TAG + " addLoggerWihtFaceBook "  );

		if(!checkCurContext()){
			LogUtil.LogE("addLoggerWihtFaceBook:curcontext not exist");
			return ;
		}
		if(!FacebookSdk.isInitialized()){
			LogUtil.LogE("addLoggerWihtFaceBook:facebook did not init");
			return ;
		}
		if(logType == null || logType.isEmpty()){
			LogUtil.LogE("addLoggerWihtFaceBook:LogType is empty");
			return ;
		}
		if(faceBookLogger == null){
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}
		Bundle bundle = null;
		if(combination != null && !combination.isEmpty()){
			bundle = new Bundle();
			Iterator<Map.Entry<String, String>> iter = combination.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		if(bundle != null){
			faceBookLogger.logEvent(logType, bundle);
		}else{
			faceBookLogger.logEvent(logType);
		}
	}

	/**
	 * Logs a Facebook purchase. A negative amount or a missing currency is rejected, while 0 is
	 * allowed. currencyName must be an ISO 4217 code such as USD, or Currency.getInstance throws
	 * IllegalArgumentException. new BigDecimal(float) keeps the exact binary value, so 0.99f is
	 * sent as 0.9900000095367431640625.
	 */
	public static void addLoggerWihtFaceBookPurchese(float floatToSum,String currencyName,Map<String,String> combination){

		LogUtil.LogI(TAG + " addLoggerWihtFaceBookPurchese "  );

		if(!checkCurContext()){
			LogUtil.LogE("addLoggerWihtFaceBookPurchese:curcontext not exist");
			return ;
		}
		if(!FacebookSdk.isInitialized()){
			LogUtil.LogE("addLoggerWihtFaceBookPurchese:facebook did not init");
			return ;
		}
		if(floatToSum < 0 || currencyName == null || currencyName.isEmpty()){
			LogUtil.LogE("addLoggerWihtFaceBookPurchese:params is empty");
			return ;
		}
		if(faceBookLogger == null){
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}
		Bundle bundle = null;
		if(combination != null && !combination.isEmpty()){
			bundle = new Bundle();
			Iterator<Map.Entry<String, String>> iter = combination.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		if(bundle != null){
			faceBookLogger.logPurchase(new BigDecimal(floatToSum), Currency.getInstance(currencyName), bundle);
		}else{
			faceBookLogger.logPurchase(new BigDecimal(floatToSum), Currency.getInstance(currencyName));
		}
	}

	/**
	 * Logs a named event with a value to sum and the map as string parameters, under the same
	 * guards as addLoggerWihtFaceBook.
	 */
	public static void addLoggerWihtFaceBookToalNum(String logType,Map<String,String> combination,double valueToSum){

		LogUtil.LogI(TAG + " addLoggerWihtFaceBookToalNum "  );

		if(!checkCurContext()){
			LogUtil.LogE("addLoggerWihtFaceBook:curcontext not exist");
			return ;
		}
		if(!FacebookSdk.isInitialized()){
			LogUtil.LogE("addLoggerWihtFaceBook:facebook did not init");
			return ;
		}
		if(logType == null || logType.isEmpty()){
			LogUtil.LogE("addLoggerWihtFaceBook:LogType is empty");
			return ;
		}
		if(faceBookLogger == null){
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}
		Bundle bundle = null;
		if(combination != null && !combination.isEmpty()){
			bundle = new Bundle();
			Iterator<Map.Entry<String, String>> iter = combination.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		if(bundle != null){
			faceBookLogger.logEvent(logType,valueToSum, bundle);
		}else{
			faceBookLogger.logEvent(logType);
		}
	}


	/**
	 * Login banner shown in its own slot, loginDialog, so it does not fight the shared dialog. The
	 * icon comes from AccountType for showType, and the text is messageStr. When the 0.5 second
	 * timer stops, the banner closes, all SDK screens close and mListener receives LOGIN_SUCCESS
	 * with the account's info string. Tapping the banner dismisses it and stops the timer.
	 */
	protected static void showLoginDailog(final int showType,final String messageStr,final AccountKey loginSuccessAccount) {

		LogUtil.LogI(TAG + " showLoginDailog"  );

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!checkCurContext()){
						return ;
					}
					if (loginDialog != null && loginDialog.isShowing()) {
						loginDialog.dismiss();
						loginDialog = null;
					}
					// Uses the sdk_dialog style rather than dialog_style, and sdk_dialog_anim
					// below for its window animation.
					loginDialog = new Dialog(mContext, getResourceId("sdk_dialog", "style"));
					View view = LayoutInflater.from(mContext).inflate(getResourceId("sdk_activity_login_msg", "layout"), null);
					view.setClickable(true);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap does nothing when no account was given, so the banner then
							// closes only when the timer stops.
							if (loginSuccessAccount == null) {
								return;
							}
							if (loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
							}
							TimerUtil.stopTimer();
							if (showType == 4 && !checkCurContext()){
								return ;
							}
						}
					});
					
					TextView sdk_text_username = (TextView) view.findViewById(getResourceId("text_username"));
					sdk_text_username.setText(messageStr);
					
					TextView sdk_text_welcome = (TextView) view.findViewById(getResourceId("text_welcome"));
					
					ImageView sdk_img_icon = (ImageView) view.findViewById(getResourceId("img_icon"));
					sdk_img_icon.setImageResource(getResourceId(AccountType.getShowTypeIcon(showType), "drawable"));

					TimerUtil.startTimer(0.5f, 0.5f, new ZLTimeCallbackListener() {
						@Override
						public void onStartTimer() {

						}
						@Override
						public void onPerTimeChange() {

						}
						@Override
						public void onStopTimer() {
							if(loginDialog != null && loginDialog.isShowing()){
								loginDialog.dismiss();
							}
							clearActivitys();
							Map<String, String> curAccountInfo = getAccountInfo().getAccountMap(loginSuccessAccount);
							if (mListener != null && curAccountInfo != null) {
								String account_info = getAccountInfo().getAccountInfoStr(curAccountInfo);
								mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, account_info);
							}
						}
					});
					// requestWindowFeature must run before setContentView, or the framework
					// throws; the window is then pinned to the top with 50 pixels of top padding
					// and sized to its content.
					loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loginDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					loginDialog.setContentView(view);
					loginDialog.getWindow().getAttributes().gravity = Gravity.TOP;
					loginDialog.getWindow().setWindowAnimations(getResourceId("sdk_dialog_anim", "style"));
					loginDialog.getWindow().getDecorView().setPadding(0, 50, 0, 0);
					WindowManager.LayoutParams layoutParams = loginDialog.getWindow().getAttributes();
					layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					loginDialog.getWindow().setAttributes(layoutParams);
					loginDialog.show();
					// Set after show, so these apply to the banner already on screen; tapping
					// outside or pressing Back closes it without stopping the timer.
					loginDialog.setCanceledOnTouchOutside(true);
					loginDialog.setCancelable(true);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + "login tip error = "+loginSuccessAccount.toString());
				}
			}
		});
	}

	private static Dialog loginDialog = null;

	protected static boolean is_first_guest_login = true;

	protected static boolean is_guest_login_bind = false;
	
	/**
	 * Passes the URL to HttpConstant unchanged.
	 */
	public static void setAgreementUrl(String url){
		LogUtil.LogI(TAG+ " setAgreementUrl"  );
		HttpConstant.setAgreementUrl(url);
	}
	
	protected static boolean is_bind_account_flag = false;
	
	/**
	 * Rejects null or empty text with false; otherwise it stores the text in UserExtInfoConstant
	 * and returns true.
	 */
	public static boolean setUserAuanyExtInfo(String extInfoStr){
		
		LogUtil.LogI(TAG+ " setUserAuanyExtInfo"  );
		
		if(extInfoStr == null || extInfoStr.isEmpty()){
			LogUtil.LogE("userAuanyExtInfoStr is error!"  );
			return false;
		}
		UserExtInfoConstant.setUserAuanyExtInfoStr(extInfoStr);
		return true;
	}


	/**
	 * Meant to be called from Application.onCreate: it configures the Kochava Tracker with
	 * kochavaStr as the app GUID at the given log level, then lets ZLThirdParty run its
	 * application setup. Failures in that part are caught and logged.
	 */
	@Deprecated
	public static void applicationOnCreate(Application application,String kochavaStr,int priority){
		LogUtil.LogI(TAG + " applicationOnCreate");
		try
        {
			ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			appInfo.metaData.getString("kochavaId");
			LogUtil.LogE(TAG+"get cur kochavaId = "+kochavaStr);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	e.printStackTrace();
        }
		if(application == null){
			LogUtil.LogE(TAG+"applicationOnCreate context is null!");
			return ;
		}
		try {
			Tracker.configure(
					new Tracker.Configuration(application.getApplicationContext())
							.setAppGuid(kochavaStr).setLogLevel(priority)
			);
			LogUtil.LogE(TAG+"kochava start Tracker configure !");

			ZLThirdParty.getInstance().ApplicationOnCreate(application);
			LogUtil.LogE(TAG+"ZLThirdParty ApplicationOnCreate!");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.LogE(TAG,e);
		}
	}

	/**
	 * Looks up the current account's token and userid and passes them to getBindInfo; any
	 * exception on the way, such as a missing account map, becomes a toast.
	 */
	public static void getCurAccountBindInfo() {
		if(!checkCurContext()){
			return ;
		}
		if(!isLogined()){
			showShortToast(getResourceString("error_need_login_first"));
			return ;
		}
		try {
			final AccountKey curAccount = getAccountInfo().getCurAccount();
			final Map<String, String> accountMap = getAccountInfo().getAccountMap(curAccount);
			final String token = accountMap.get("token");
			final String openid = accountMap.get("userid");
			getBindInfo(openid, token);
		} catch (Exception e) {
			e.printStackTrace();
			String errorStr = "getCurAccountBindInfo error! please try again!";
			showShortToast(errorStr);
		}
	}

	/**
	 * Fetches bind info for the given account after the signature gate; empty or null arguments
	 * produce a toast and no request. GetAccountBindInfoResponse receives the token and openid for
	 * handling the answer.
	 */
	public static void getBindInfo(final String lastOpenId, final String lastToken) {
		LogUtil.LogI(TAG + " getBindInfo");
		if (lastOpenId == null || TextUtils.isEmpty(lastOpenId) || lastToken == null || TextUtils.isEmpty(lastToken)) {
			String errorStr = "getBindInfo error! params error!";
			showShortToast(errorStr);
			LogUtil.LogE(TAG + errorStr);
			return;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				try {
					final Hashtable<String, String> paramTable = StringUtil.ofTable(
							"appid", HttpConstant.getZlAppId(),
							"openid", lastOpenId,
							"sig", getLocalSignature(),
							"token", lastToken,
							"dev_id", getDeviceId(),
							"info", ""
					);
					final GetAccountBindInfoResponse getAccountBindInfoResponse = new GetAccountBindInfoResponse(mContext, lastToken, lastOpenId);
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_bind_info", paramTable, getAccountBindInfoResponse);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					String errorStr = "getBindInfo error! please try again!";
					showShortToast(errorStr);
				}
			}
		});
	}

	/**
	 * Works only for the current account: both the openid and the token must equal the stored
	 * ones, or a status_error toast is shown. When the stored map has no userData, it fetches it
	 * under a loading dialog, using the response variant built with true. When userData exists, it
	 * opens the bind-account screen with it straight away.
	 */
	public static void showBindInfo(final String lastOpenId, final String lastToken) {
		LogUtil.LogI(TAG + " showBindInfo");
		if (lastOpenId == null || TextUtils.isEmpty(lastOpenId) || lastToken == null || TextUtils.isEmpty(lastToken)) {
			String errorStr = "getBindInfo error! params error!";
			showShortToast(errorStr);
			LogUtil.LogE(TAG + errorStr);
			return;
		}
		try {
			final AccountKey curAccount = getAccountInfo().getCurAccount();
			final Map<String, String> accountMap = getAccountInfo().getAccountMap(curAccount);
			final String curToken = accountMap.get("token");
			final String curOpenId = accountMap.get("userid");
			if (curOpenId == null || !lastOpenId.equals(curOpenId) ||
					curToken == null || !lastToken.equals(curToken)) {
				String errorStr = getResourceString("status_error");
				showShortToast(errorStr);
				LogUtil.LogE(TAG + "getBindInfo error! curaccount not match!");
				return;
			}
			checkSignature(new ZLGetHttpInfoCallbackListener() {
				@Override
				public void onResponse() {
					// userData is read when the signature callback runs, from the map fetched
					// before the check.
					final String curUserData = accountMap.get("userData");
					if (curUserData == null || TextUtils.isEmpty(curUserData)) {
						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid", HttpConstant.getZlAppId(),
								"openid", lastOpenId,
								"sig", getLocalSignature(),
								"token", lastToken,
								"dev_id", getDeviceId(),
								"info", ""
						);
						final GetAccountBindInfoResponse getAccountBindInfoResponse = new GetAccountBindInfoResponse(mContext, true, lastToken, lastOpenId);
						showDailogLoading(mContext, getResourceMsg("info_msg_loading"));
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_bind_info",
										paramTable, getAccountBindInfoResponse);
							}
						});
						return;
					}
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(mContext, ZLSDKBindAccountActivity.class);
							intent.putExtra("userData", curUserData);
							intent.putExtra("openid", curOpenId);
							intent.putExtra("token", curToken);
							mContext.startActivity(intent);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			String errorStr = "getBindInfo error! please try again!";
			showShortToast(errorStr);
		}
	}

	/**
	 * Same lookup as getCurAccountBindInfo but goes through showBindInfo, so the user sees the
	 * bind screen rather than only fetching data.
	 */
	public static void showCurBindInfo(){
		LogUtil.LogI(TAG + " showCurBindInfo");
		if(!checkCurContext()){
			return ;
		}
		if(!isLogined()){
			showShortToast(getResourceString("error_need_login_first"));
			return ;
		}
		try {
			final AccountKey curAccount = getAccountInfo().getCurAccount();
			final Map<String, String> accountMap = getAccountInfo().getAccountMap(curAccount);
			final String token = accountMap.get("token");
			final String openid = accountMap.get("userid");
			showBindInfo(openid, token);
		} catch (Exception e) {
			e.printStackTrace();
			String errorStr = "showCurBindInfo error! please try again!";
			showShortToast(errorStr);
		}
	}



	/**
	 * Unlike autoLogin's guest path, this always fetches a new signature before guestQuickLoginNew
	 * runs; a null context reports -10002.
	 */
	public static void guestQuickLogin(Context context){
		LogUtil.LogE(TAG+ " guestQuickLogin");
		if(context == null){
			LogUtil.LogE(TAG+"start context is null!");
			if (mListener != null){
				mListener.onResponse(-10002, "context error in quickStart sdk!");
			}
			clearActivitys();
			return ;
		}
		mContext = (Activity) context;
		getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		FennoLorSDK.getSignaInfo(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				guestQuickLoginNew();
			}
		});
	}

	/**
	 * 获取游客ID
	 */
	protected static void guestQuickLoginNew(){
		// Posts guest_login with an empty token, the device data and the cached signature, showing
		// a loading dialog first; GuestLoginResponse handles the answer. It needs mContext set and
		// a signature already cached, which both callers arrange through the signature step.
		String tag = "guestQuickLoginNew";
		LogUtil.LogE(TAG+ " "+tag+" !");
		showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));
		String memoryInfo = DeviceUtil.getSystemMemory(mContext);
		String networkInfo = DeviceUtil.getNetworkAccess(mContext);
		String idfaInfo = "";
		String info = JSONUtil.toJsonString(StringUtil.ofTable("memory",memoryInfo,
				"network_access", networkInfo,
				"idfa", idfaInfo
		));
		if(info == null){
			info = "";
		}
		final Hashtable<String, String> paramTable = StringUtil.ofTable(
				"appid", HttpConstant.getZlAppId(),
				"token", "",
				"dev_id", getDeviceId(),
				"dev_type", DeviceUtil.getDeviceType(mContext),
				"dev_model", DeviceUtil.getDeviceModel(),
				"dev_sys", DeviceUtil.getAndroidSysVersion(),
				"dev_carrier", DeviceUtil.getDeviceCarrier(mContext),
				"info", info,
				"sig", getLocalSignature());
		final GuestLoginResponse httpResponse = new GuestLoginResponse(mContext);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramTable, httpResponse);
			}
		});
	}

	/**
	 * Runs the game-update check after the signature gate; the result listener only logs, so the
	 * host is not told the outcome here.
	 */
	public static void checkNeedUpdata() {

		LogUtil.LogI(TAG + " checkNeedUpdata !");

		//判断当前contex是否存在
		if (!checkCurContext()) {
			return ;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				ZLSDKUpdateMgr.checkGameUpdate(mContext, new ZLCallbackListener(){
					@Override
					public void onResponse(int code, String msg) {
						LogUtil.LogE(TAG+"code = "+code +" paramString = "+ msg);
					}
				});

			}
		});
	}

	/**
	 * Returns the listener stored by init or initSDKsa, or null before either has run.
	 */
	public static ZLCallbackListener getCommonLinstener(){
		return mListener;
	}

	/**
	 * The host should call this from its own onResume. It shows the navigation keys when
	 * isNavigationBarExist found a navigation bar and hides them otherwise.
	 */
	public static void onResume(){
		String tag = "onResume";
		LogUtil.LogI(TAG +" "+tag + " !");
		if(!checkCurContext()){
			LogUtil.LogE(TAG+tag+" mContext error!");
			return ;
		}
		if(isShowVirtualKeyFlag()){
			showNavKey(mContext);
		}else{
			hideNavKey(mContext);
		}
	}

	/**
	 * Defaults to true; the host changes it with setIsNeedShowGooglePlay.
	 */
	protected static boolean is_need_show_googleplay = true;

	public static void setIsNeedShowGooglePlay(boolean isNeed){
		is_need_show_googleplay = isNeed;
	}

	public static boolean getIsNeedShowGooglePlay(){
		return is_need_show_googleplay;
	}

	/**
	 * Maps a fixed set of event names to Facebook standard events, filling missing fields with
	 * defaults from the convert helpers. The content-based events are dropped when both ContentId
	 * and Content are empty. Purchase, Initiated Checkout and Spent Credits are also dropped when
	 * their amount parses to 0. For example, Purchase with PurchaseAmount "4.99" and ContentId
	 * "gem" logs 4.99 with fb_num_items 1, fb_content_type product and fb_currency USD. eventCode
	 * must be non-null, and eventMap must be non-null for the named events.
	 */
	public static void sendFacebookEvent(String eventCode, Map<String,String> eventMap){
		String tag = "sendFacebookEvent";
		LogUtil.LogI(TAG +" "+ tag + " !");

		// Builds a new logger for each call from the current Activity, separate from the cached
		// faceBookLogger.
		AppEventsLogger logger = AppEventsLogger.newLogger(getCurContext());
		if(eventCode.equals("Purchase")){
			Bundle bundle = new Bundle();
			bundle.putInt("fb_num_items", FennoLorSDK.convertInteger(eventMap.get("NumItems")));
			bundle.putString("fb_content_type", FennoLorSDK.convertContentType(eventMap.get("ContentType")));
			String contentid = eventMap.get("ContentId");
			String content = eventMap.get("Content");
			if(!FennoLorSDK.contentOrIdNotEmpty(contentid, content)){
				LogUtil.LogE(TAG + tag + " - Purchase - ContentId & Content is empty");
				return ;
			}
			if(!TextUtils.isEmpty(contentid)){
				bundle.putString("fb_content_id",contentid);
			}
			if(!TextUtils.isEmpty(content)){
				bundle.putString("fb_content", content);
			}
			bundle.putString("fb_currency", FennoLorSDK.convertCurrency(eventMap.get("Currency")));
			double purchaseAmount = FennoLorSDK.convertDouble(eventMap.get("PurchaseAmount"));
			if(purchaseAmount == 0){
				LogUtil.LogE(TAG + tag + " - Purchase - purchaseAmount is zero!");
				return ;
			}
			logger.logEvent("fb_mobile_purchase", purchaseAmount, bundle);

		}else if(eventCode.equals("Initiated Checkout")){

			Bundle bundle = new Bundle();
			bundle.putString("fb_content_type", FennoLorSDK.convertContentType(eventMap.get("ContentType")));
			String contentid = eventMap.get("ContentId");
			String content = eventMap.get("Content");
			if(!FennoLorSDK.contentOrIdNotEmpty(contentid, content)){
				LogUtil.LogE(TAG + tag + " - Purchase - ContentId & Content is empty");
				return ;
			}
			if(!TextUtils.isEmpty(contentid)){
				bundle.putString("fb_content_id",contentid);
			}
			if(!TextUtils.isEmpty(content)){
				bundle.putString("fb_content", content);
			}
			bundle.putInt("fb_num_items", FennoLorSDK.convertInteger(eventMap.get("NumItems")));
			bundle.putInt("fb_payment_info_available", FennoLorSDK.convertPaymentInfoAvailable(eventMap.get("PaymentInfoAvailable")));
			bundle.putString("fb_currency", FennoLorSDK.convertCurrency(eventMap.get("Currency")));

			double valueToSum = FennoLorSDK.convertDouble(eventMap.get("ValueToSum"));
			if(valueToSum == 0){
				LogUtil.LogE(TAG + tag + " - Initiated Checkout - ValueToSum is zero!");
				return ;
			}
			logger.logEvent("fb_mobile_initiated_checkout", valueToSum,  bundle);

		}else if (eventCode.equals("Complete Tutorial")) {

			Bundle bundle = new Bundle();
			String contentid = eventMap.get("ContentId");
			String content = eventMap.get("Content");
			if(!FennoLorSDK.contentOrIdNotEmpty(contentid, content)){
				LogUtil.LogE(TAG + tag + " - Purchase - ContentId & Content is empty");
				return ;
			}
			if(!TextUtils.isEmpty(contentid)){
				bundle.putString("fb_content_id",contentid);
			}
			if(!TextUtils.isEmpty(content)){
				bundle.putString("fb_content", content);
			}
			bundle.putInt("fb_success", FennoLorSDK.convertSuccess(eventMap.get("Success")));
			logger.logEvent("fb_mobile_tutorial_completion", bundle);

		}else if (eventCode.equals("Achieve Level")) {

			Bundle bundle = new Bundle();
			String level = eventMap.get("Level");
			// An empty or missing level is sent as "0".
			bundle.putString("fb_level", TextUtils.isEmpty(level)?"0":level);
			logger.logEvent("fb_mobile_level_achieved", bundle);

		}else if (eventCode.equals("Spent Credits")) {

			Bundle bundle = new Bundle();
			bundle.putString("fb_content_type", FennoLorSDK.convertContentType(eventMap.get("ContentType")));
			String contentid = eventMap.get("ContentId");
			String content = eventMap.get("Content");
			if(!FennoLorSDK.contentOrIdNotEmpty(contentid, content)){
				LogUtil.LogE(TAG + tag + " - Purchase - ContentId & Content is empty");
				return ;
			}
			if(!TextUtils.isEmpty(contentid)){
				bundle.putString("fb_content_id",contentid);
			}
			if(!TextUtils.isEmpty(content)){
				bundle.putString("fb_content", content);
			}
			double valueToSum = FennoLorSDK.convertDouble(eventMap.get("ValueToSum"));
			if(valueToSum == 0){
				LogUtil.LogE(TAG + tag + " - Spent Credits - ValueToSum is zero!");
				return ;
			}
			logger.logEvent("fb_mobile_spent_credits", valueToSum, bundle);

		}else if (eventCode.equals("Complete Registration")) {

			Bundle bundle = new Bundle();
			String registration_method = eventMap.get("RegistrationMethod");
			bundle.putString("fb_registration_method", registration_method==null?"":registration_method);
			logger.logEvent("fb_mobile_complete_registration", bundle);

		}else if (eventCode.equals("Rate")) {

			Bundle bundle = new Bundle();
			bundle.putString("fb_content_type", FennoLorSDK.convertContentType(eventMap.get("ContentType")));
			String contentid = eventMap.get("ContentId");
			String content = eventMap.get("Content");
			if(!FennoLorSDK.contentOrIdNotEmpty(contentid, content)){
				LogUtil.LogE(TAG + tag + " - Purchase - ContentId & Content is empty");
				return ;
			}
			if(!TextUtils.isEmpty(contentid)){
				bundle.putString("fb_content_id",contentid);
			}
			if(!TextUtils.isEmpty(content)){
				bundle.putString("fb_content", content);
			}
			bundle.putInt("fb_max_rating_value", FennoLorSDK.convertInteger(eventMap.get("MaxRatingValue")));
			double valueToSum = FennoLorSDK.convertDouble(eventMap.get("ValueToSum"));
			// Unlike the other amount events, Rate is logged even when ValueToSum is missing or
			// parses to 0.
			logger.logEvent("fb_mobile_rate", valueToSum, bundle);

		}else if (eventMap != null){

			Bundle bundle = new Bundle();
			Iterator<String> iterator = eventMap.keySet().iterator();
			while (iterator.hasNext()){
				String key = iterator.next();
				bundle.putString(key, eventMap.get(key));
			}
			logger.logEvent(eventCode, bundle);
		}else {
			logger.logEvent(eventCode);
		}

	}

	/**
	 * Empty or unparsable text gives 1; any parsed number is kept, so "3" gives 3 and "-2" gives
	 * -2.
	 */
	private static int convertInteger(String valueStr){
		if(TextUtils.isEmpty(valueStr)){
			return 1;
		}
		int value;
		try {
			value = Integer.valueOf(valueStr);
		} catch (Exception e) {
			value = 1;
		}
		return value;
	}

	private static String convertContentType(String contentType){
		if(TextUtils.isEmpty(contentType)){
			return "product";
		}
		return contentType;
	}

	private static String convertCurrency(String currency){
		if(TextUtils.isEmpty(currency)){
			return "USD";
		}
		return currency;
	}

	/**
	 * Empty or unparsable text gives 0.0, which the callers treat as a missing amount.
	 */
	private static double convertDouble(String amount){
		if(TextUtils.isEmpty(amount)){
			return 0.0d;
		}
		double value;
		try {
			value = Double.valueOf(amount);
		} catch (Exception e) {
			value = 0.0d;
		}
		return value;
	}

	/**
	 * Only 0 or 1 survive; empty or unparsable text and any other number give 1, so "2" gives 1
	 * and "abc" gives 1.
	 */
	private static int convertPaymentInfoAvailable(String paymentInfoAvailable){
		if(TextUtils.isEmpty(paymentInfoAvailable)){
			return 1;
		}
		int value;
		try {
			value = Integer.valueOf(paymentInfoAvailable);
		} catch (Exception e) {
			return 1;
		}
		if(value == 1 || value == 0){
			return value;
		}else {
			return 1;
		}
	}

	/**
	 * Only 0 or 1 survive; everything else gives 0, the opposite default to
	 * convertPaymentInfoAvailable.
	 */
	private static int convertSuccess(String success){
		if(TextUtils.isEmpty(success)){
			return 0;
		}
		int value;
		try {
			value = Integer.valueOf(success);
		} catch (Exception e) {
			return 0;
		}
		if(value == 1 || value == 0){
			return value;
		}else {
			return 0;
		}
	}

	/**
	 * True when at least one of the two is non-empty.
	 */
	private static boolean contentOrIdNotEmpty(String contentid, String content) {
		if(TextUtils.isEmpty(contentid) && TextUtils.isEmpty(content)){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Adds the APP_EVENTS logging behavior on every call, including calls that turn debug off.
	 */
	public static void setFacebookLoggerDebug(boolean isDebugEnable){
		FacebookSdk.setIsDebugEnabled(isDebugEnable);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	public static void setFacebookAutoLogger(boolean autoEnable){
		FacebookSdk.setAutoLogAppEventsEnabled(autoEnable);
	}

	/**
	 * Tries the market: URI first and falls back to the web URL when no app handles it; a toast is
	 * shown when neither resolves. An empty name means the host app's own package.
	 */
	public static void openGooglePlayStore(String appPackageName){
		String tag = "openGooglePlayStore";
		LogUtil.LogI(TAG + " "+tag +" !");
		if(!checkCurContext()){
			return ;
		}
		if(appPackageName == null || TextUtils.isEmpty(appPackageName)){
			appPackageName = mContext.getPackageName();
			LogUtil.LogE(TAG+tag+" appPackageName error use CurAppPackageName = "+appPackageName);
		}
		final String usePackageName = appPackageName;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + usePackageName));
					if (intent.resolveActivity(mContext.getPackageManager()) != null) {
						mContext.startActivity(intent);
					} else {
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + usePackageName));
						if (intent.resolveActivity(mContext.getPackageManager()) != null){
							mContext.startActivity(intent);
						}else{
							showShortToast("openGooglePlayStore Fail!");
							LogUtil.LogE(TAG+tag+" open google play web error!");
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					LogUtil.LogE(TAG+tag+" catch excepion!");
				}
			}
		});
	}

	/**
	 * Set by isNavigationBarExist and its insets listener; onResume reads it.
	 */
	protected static boolean showVirtualKeyFlag = false;

	/**
	 * First looks for a decor-view child whose resource entry name is navigationBarBackground and
	 * stops at the first match. Otherwise, on API 20 and later, it installs an insets listener
	 * that compares the bottom inset with the system navigation_bar_height. For example, with a
	 * 126-pixel bar, an inset of 126 sets the flag and an inset of 0 clears it. The listener
	 * replaces any earlier one on the decor view, and until it first runs the flag keeps its
	 * previous value.
	 */
	public static void isNavigationBarExist(Activity activity) {
		LogUtil.LogI(TAG + " isNavigationBarExist !");
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		if (decorView != null) {
			for (int i = 0; i < decorView.getChildCount(); i++) {
				decorView.getChildAt(i).getContext().getPackageName();
				if (decorView.getChildAt(i).getId() != View.NO_ID && "navigationBarBackground".equals(activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId()))) {
					setShowVirtualKeyFlag(true);
					LogUtil.LogI(TAG+"isNavigationBarExist show virtualKey");
					return ;
				}
			}
		}
		int pixelHight = 0;
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			pixelHight = resources.getDimensionPixelSize(resourceId);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			final int finalPixelHight = pixelHight;
			activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					if(insets != null) {
						if (insets.getSystemWindowInsetBottom() == finalPixelHight) {
							setShowVirtualKeyFlag(true);
							LogUtil.LogI(TAG+"isNavigationBarExist show virtualKey");
						} else {
							setShowVirtualKeyFlag(false);
							LogUtil.LogI(TAG+"isNavigationBarExist not show virtualKey");
						}
					}
					return insets;
				}
			});
		}
	}

	/**
	 * context must be an Activity, or the cast throws. API 12 to 18 only hides the navigation bar,
	 * which comes back on the next touch; API 19 and later uses immersive sticky mode; below 12
	 * nothing happens.
	 */
	public static void hideNavKey(Context context) {
		LogUtil.LogI(TAG+" hideNavKey !");
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			View v = ((Activity) context).getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			View decorView = ((Activity) context).getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * On API 12 to 18 this clears all flags, since View.VISIBLE is 0; on 19 and later it sets
	 * SYSTEM_UI_FLAG_FULLSCREEN, which drops the hide-navigation flag but hides the status bar.
	 */
	public static void showNavKey(Context context) {
		LogUtil.LogI(TAG+" showNavKey !");
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			View v = ((Activity) context).getWindow().getDecorView();
			v.setSystemUiVisibility(View.VISIBLE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			View decorView = ((Activity) context).getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * 将当前设备id与缓存设备id通过回调传递到接入方
	 */
	public static void changedSavedDeveiceId(final String curDeviceId,final String cacheDeviceId){
		// Sends CHANGE_DEVICEID_NOTICE with a JSON object of the form {"curDeviceId": ...,
		// "cacheDeviceId": ...}; with no listener the notice is logged and dropped.
		LogUtil.LogE(TAG + " changedSavedDeveiceId !");
		if(mListener != null){
            LogUtil.LogE(TAG + "changedSdcardDeveiceId onResponse!");
			try {
				JSONObject json = new JSONObject();
				json.put("curDeviceId",curDeviceId);
				json.put("cacheDeviceId",cacheDeviceId);
                mListener.onResponse(ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE,json.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "changedSdcardDeveiceId make params error!");
            }
        }else{
            LogUtil.LogE(TAG + "changedSdcardDeveiceId FennoLorSDK.mListener error!");
        }
	}


	/**
	 * Copies every entry into a flat JSON object and sends it as REFRESH_ACCOUNTINFO; a null or
	 * empty map is rejected before anything is sent.
	 */
	public static void refreshAccountInfoCallBcak(Map<String,String>  accountInfo){
		LogUtil.LogI(TAG+" refreshAccountInfoCallBcak !");
		if(accountInfo == null || accountInfo.size() <= 0){
			LogUtil.LogE(TAG+" refreshAccountInfoCallBcak accountInfo data error!");
			return ;
		}

		if(mListener != null){
			try {
				JSONObject params = new JSONObject();
				Iterator<Map.Entry<String, String>> iterator = accountInfo.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					params.put(entry.getKey(), entry.getValue());
				}
				mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO,params.toString());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE(TAG +" refreshAccountInfoCallBcak error ! message = "+e.getMessage());
			}
		}else{
			LogUtil.LogE(TAG +" refreshAccountInfoCallBcak mListener is null!");
		}
	}

	/**
	 * Init for stand-alone use that also stores the pay listener and takes the host Activity's
	 * requested orientation. It sets up no server endpoints and requests no signature. Like init's
	 * stand-alone branch, it ends by reporting code 10000 with the cached device id.
	 */
	public static void initSDKsa(Context context, ZLCallbackListener listener, ZLPayCallbackListener payListener){
		if(context == null || listener == null || payListener == null){
			Toast.makeText(mContext, FennoLorSDK.getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			if ( mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "init sdk params error!");
			}
			return ;
		}
		FennoLorSDK.mContext = (Activity) context;
		FennoLorSDK.mListener = listener;
		FennoLorSDK.mPayListener = payListener;
		_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler();
		}
		setScreenOrientation(FennoLorSDK.mContext.getRequestedOrientation());
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// third sdk init
		ThirdSDKUtils.initThirdSDK(FennoLorSDK.mContext, ThirdSDKUtils.PLATFORM_FB);

		if(FlexionUtils.getInstance().getIsFlexion()){
			// flexion sdk init
			FlexionUtils.getInstance().flexionInit(FennoLorSDK.mContext);
		}
		ZLGooglePay.getInstance().initGooglePay(getCurContext());
		String cacheDeviceId = getCacheDeviceId();
		if(cacheDeviceId == null || TextUtils.isEmpty(cacheDeviceId)){
			cacheDeviceId = "";
		}
		if(mListener != null) {
			mListener.onResponse(10000,cacheDeviceId);
		}
	}

	/**
	 * Returns "" when there is no context; otherwise it returns DeviceUtil's cached id.
	 */
	protected static String getCacheDeviceId(){
		if(!checkCurContext()){
			return "";
		}
		return DeviceUtil.getInstance().getCacheDeviceId();
	}

	/**
	 * Results arrive as a map with a state field: "-1" for bad arguments or a failed request, and
	 * "1" when storage permission is refused, in which case the cached device id is sent as
	 * deviceId. When permission is held or granted, DeviceUtil answers the callback directly.
	 */
	public static void getDeviceId(final Activity activity, final ZLGetDeviceIdCallBack zlGetDeveiceIdCallBack){
		String tag = "getDeviceId";
		LogUtil.LogI(TAG+tag+" start!");

		final HashMap<String,String> errorData = new HashMap<>();

		if(activity == null || zlGetDeveiceIdCallBack == null){
			LogUtil.LogE(TAG+tag+" params error!");
			if (zlGetDeveiceIdCallBack != null){
				errorData.put("state","-1");
				errorData.put("msg","getDeviceId params error!");
				zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(errorData);
				return ;
			}
		}
		// The Activity is stored before the permission check, so the permission prompt and later
		// lookups use it.
		mContext = activity;

		if(ZLPermissionUtils.getInstance().checkSelfPermission(getCurContext(), "android.permission.WRITE_EXTERNAL_STORAGE")){
			//有权限;
			LogUtil.LogI(TAG+tag+" has permission !");
			DeviceUtil.getInstance().getDeviceId(activity, zlGetDeveiceIdCallBack);
		}else{
			//无权限
			LogUtil.LogI(TAG+tag+" need request permission !");
			try {
				List<String> permissionInfo =  Arrays.asList("permission_external_storage_request", "permission_external_storage_setting", "permission_external_storage_disagree");
				ZLPermissionUtils.getInstance().requestPermissions(mContext, "android.permission.WRITE_EXTERNAL_STORAGE", permissionInfo, new ZLPermissionUtils.ZLGetPermissionCallBack() {
					@Override
					public void onFail(String permission) {
						LogUtil.LogE(TAG+"requestPermissions onFail! permission = "+permission);
						if(zlGetDeveiceIdCallBack != null){
							HashMap<String,String> error = new HashMap<>();
							error.put("state","1");
							error.put("msg","fail request sdcard permission!");
							String cacheDeviceId = getCacheDeviceId();
							if(cacheDeviceId == null){
								cacheDeviceId = "";
							}
							error.put("deviceId",cacheDeviceId);
							zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(error);
						}
					}
					@Override
					public void onCriticalPermissionFail(String permission) {
						LogUtil.LogE(TAG+"requestPermissions onCriticalPermissionFail! permission = "+permission);
						if(zlGetDeveiceIdCallBack != null){
							HashMap<String,String> error = new HashMap<>();
							error.put("state","1");
							error.put("msg","onCriticalPermissionFail request sdcard permission!");
							String cacheDeviceId = getCacheDeviceId();
							if(cacheDeviceId == null){
								cacheDeviceId = "";
							}
							error.put("deviceId",cacheDeviceId);
							zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(error);
						}
					}
					@Override
					public void onSuccess(String permission) {
						LogUtil.LogI(TAG+tag + " request permission success!");
						DeviceUtil.getInstance().getDeviceId(activity, zlGetDeveiceIdCallBack);
					}
				}, true);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE(TAG + tag +" requestPermissions error!");
				if(zlGetDeveiceIdCallBack != null){
					errorData.put("state","1");
					errorData.put("msg","getDeviceId requestPermissions exception!");
					String cacheDeviceId = getCacheDeviceId();
					if(cacheDeviceId == null){
						cacheDeviceId = "";
					}
					errorData.put("deviceId",cacheDeviceId);
					zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(errorData);
				}
			}
		}
		LogUtil.LogI(TAG+tag+" end!");
	}

	/**
	 * Holds the callback from the latest loginThirdPlatform call; each call replaces the previous
	 * one.
	 */
	protected static ZLThirdLoginCallBack mZLThirdLoginCallBack = null;

	/**
	 * Logs the platform out before logging in, so each login starts from a signed-out state on
	 * that platform. Missing context or callback returns with only a log.
	 */
	public static void loginThirdPlatform(String platformName, ZLThirdLoginCallBack zlThirdLoginCallBack){
		String tag = "loginThirdPlatform";
		LogUtil.LogI(TAG+tag+" start platformName = "+platformName);
		if(!checkCurContext()){
			LogUtil.LogE(TAG+"cur Conent error! Please init First!");
			return ;
		}
		if(zlThirdLoginCallBack == null){
			LogUtil.LogE(TAG+"zlThirdLoginCallBack error! Please try again!");
			return ;
		}
		mZLThirdLoginCallBack = zlThirdLoginCallBack;
		ThirdSDKUtils.thirdLogOutWithPlatformName(getCurContext(), platformName);
		ThirdSDKUtils.thirdLogin(getCurContext(), platformName);
	}

	public static void logoutThirdPlatform(String platformName){
		String tag = "logoutThirdPlatform";
		LogUtil.LogI(TAG+tag+" start platformName = "+platformName);
		if(!checkCurContext()){
			LogUtil.LogE(TAG+"cur Conent error! Please init First!");
			return ;
		}
		ThirdSDKUtils.thirdLogOutWithPlatformName(getCurContext(), platformName);
	}

	/**
	 * platform and thirdToken must be non-empty, while thirdCode only needs to be non-null.
	 * Failures come back through onFail with state "-1". The media_user_login request goes out
	 * after the signature gate, and its response class answers the callback.
	 */
	public static void thirdLoginWithTokenExt(final String platform, final String thirdCode, final String thirdToken, final ZLThirdLoginWithTokenExtCallBack zlThirdLoginWithTokenExtCallBack){
		String tag = "thirdLoginWithTokenExt";
		LogUtil.LogI(TAG+tag+" start！");
		if(platform == null || thirdToken == null || thirdCode == null || zlThirdLoginWithTokenExtCallBack == null || TextUtils.isEmpty(platform) || TextUtils.isEmpty(thirdToken)){
			LogUtil.LogE(TAG+" "+tag+" params error!");
			if(zlThirdLoginWithTokenExtCallBack != null){
				HashMap<String,String> params = new HashMap<>();
				params.put("state","-1");
				params.put("msg","thirdLoginWithTokenExt params error!");
				zlThirdLoginWithTokenExtCallBack.onFail(params);
			}
			return ;
		}
		if(!checkCurContext()){
			LogUtil.LogE(TAG+" "+tag+" cur Conent error! Please init First!");
			HashMap<String,String> params = new HashMap<>();
			params.put("state","-1");
			params.put("msg","cur Conent error! Please init First!");
			zlThirdLoginWithTokenExtCallBack.onFail(params);
			return ;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {
					@Override
					public void onResponse() {
						String memoryInfo = DeviceUtil.getSystemMemory(mContext);
						String networkInfo = DeviceUtil.getNetworkAccess(mContext);
						String idfaInfo = "";
						String info = JSONUtil.toJsonString(StringUtil.ofTable("memory",memoryInfo,
								"network_access", networkInfo,
								"idfa", idfaInfo
						));
						if(info == null){
							info = "";
						}
						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid", HttpConstant.getZlAppId(),
								"media_plat", platform,
								"media_code", thirdCode,
								"media_token", thirdToken,
								"dev_id", getDeviceId(),
								"dev_type", DeviceUtil.getDeviceType(mContext),
								"dev_model", DeviceUtil.getDeviceModel(),
								"dev_sys", DeviceUtil.getAndroidSysVersion(),
								"dev_carrier", DeviceUtil.getDeviceCarrier(mContext),
								"info", info,
								"sig", getLocalSignature());
						final ThirdLoginWithTokenExtResponse httpResponse = new ThirdLoginWithTokenExtResponse(mContext, zlThirdLoginWithTokenExtCallBack);
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/media_user_login", paramTable, httpResponse);
							}
						});
					}
				});
		LogUtil.LogI(TAG+tag+" end！");
	}

	/**
	 * Logs in with an account id and token supplied by the caller rather than the stored account,
	 * posting to the same login_with_token endpoint as loginWithSaveAccount but without the
	 * loading dialog; results go to the caller's callback.
	 */
	public static void loginWithTokenExt (final String userId, final String token, final ZLLoginWithTokenExtCallBack zlLoginWithTokenExtCallBack){
		String tag = "loginWithTokenExt";
		LogUtil.LogI(TAG+tag+" start！");
		if(token == null || userId == null || zlLoginWithTokenExtCallBack == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)){
			LogUtil.LogE(TAG+" "+tag+" params error!");
			if(zlLoginWithTokenExtCallBack != null){
				HashMap<String,String> params = new HashMap<>();
				params.put("state","-1");
				params.put("msg","loginWithTokenExt params error!");
				zlLoginWithTokenExtCallBack.onFail(params);
			}
			return ;
		}
		if(!checkCurContext()){
			LogUtil.LogE(TAG+" "+tag+" cur Conent error! Please init First!");
			HashMap<String,String> params = new HashMap<>();
			params.put("state","-1");
			params.put("msg","cur Conent error! Please init First!");
			zlLoginWithTokenExtCallBack.onFail(params);
			return ;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				String memoryInfo = DeviceUtil.getSystemMemory(mContext);
				String networkInfo = DeviceUtil.getNetworkAccess(mContext);
				String idfaInfo = "";
				String info = JSONUtil.toJsonString(StringUtil.ofTable("memory",memoryInfo,
						"network_access", networkInfo,
						"idfa", idfaInfo
				));
				if(info == null){
					info = "";
				}
				final Hashtable<String, String> paramTable = StringUtil.ofTable(
						"appid", HttpConstant.getZlAppId(),
						"sig", getLocalSignature(),
						"openid", userId,
						"token", token,
						"dev_id", getDeviceId(),
						"dev_type", DeviceUtil.getDeviceType(mContext),
						"dev_model", DeviceUtil.getDeviceModel(),
						"dev_sys", DeviceUtil.getAndroidSysVersion(),
						"dev_carrier", DeviceUtil.getDeviceCarrier(mContext),
						"info", info);
				final LoginWithTokenExtResponse httpResponse = new LoginWithTokenExtResponse(mContext, zlLoginWithTokenExtCallBack);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, httpResponse);
					}
				});
			}
		});
		LogUtil.LogI(TAG+tag+" end！");
	}

	/**
	 * Only userId and token are validated; the platform fields are sent as given, even when null.
	 * Failures before the request come back through onFail with state "-1".
	 */
	public static void bindThirdPlatformWithTokenExt(String userId, String token,String platform, String thirdCode, String thirdToken, final ZLBindThirdPlatformWithTokenExtCallBack zlBindThirdPlatformWithTokenExtCallBack){
		String tag = "bindThirdPlatformWithTokenExt";
		LogUtil.LogI(TAG+tag+" start！");
		if(token == null || userId == null || zlBindThirdPlatformWithTokenExtCallBack == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)){
			LogUtil.LogE(TAG+" "+tag+" params error!");
			if(zlBindThirdPlatformWithTokenExtCallBack != null){
				HashMap<String,String> params = new HashMap<>();
				params.put("state","-1");
				params.put("msg","bindThirdPlatformWithTokenExt params error!");
				zlBindThirdPlatformWithTokenExtCallBack.onFail(params);
			}
			return ;
		}
		if(!checkCurContext()){
			LogUtil.LogE(TAG+" "+tag+" cur Conent error! Please init First!");
			HashMap<String,String> params = new HashMap<>();
			params.put("state","-1");
			params.put("msg","cur Conent error! Please init First!");
			zlBindThirdPlatformWithTokenExtCallBack.onFail(params);
			return ;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				final Hashtable<String, String> paramTable = StringUtil.ofTable(
						"appid", HttpConstant.getZlAppId(),
						"openid", userId,
						"token", token,
						"media_plat", platform,
						"media_code", thirdCode,
						"media_token", thirdToken,
						"dev_id", getDeviceId(),
						"info", "",
						"sig", getLocalSignature());
				final BindThirdPlatformWithTokenExtResponse httpResponse = new BindThirdPlatformWithTokenExtResponse(mContext, zlBindThirdPlatformWithTokenExtCallBack);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_media_account", paramTable, httpResponse);
					}
				});
			}
		});
		LogUtil.LogI(TAG+tag+" end！");
	}

	public static boolean isSdkStandAlone() {
		return sdk_stand_alone;
	}

	public static void setSDKStandAlone(boolean isStandAlone) {
		FennoLorSDK.sdk_stand_alone = isStandAlone;
	}

	/**
	 * Stand-alone Google Play purchase with no login or signature check. The old product and
	 * purchase token are passed straight to ZLGooglePay. A null context reports PAY_FAIL with
	 * bill_id and order_id to the given listener, and a null listener only gets a toast.
	 */
	public static void paysa(final Context context,final String product_id,final String bill_id,final String order_id,
							 final String oldProductId,final String oldPurchaseToken,ZLPayCallbackListener payListener){
		String tag = "paysa";
		LogUtil.LogI(TAG+tag+" start! product_id = "+product_id +" "+order_id);
		if(context == null){
			LogUtil.LogE(TAG+tag+" start context is null!");
			if (payListener != null){
				payListener.onResponse(ZLSDKStatusCode.PAY_FAIL, bill_id, order_id);
			}
			return ;
		}
		mContext = (Activity) context;
		if(payListener != null){
			mPayListener = payListener;
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ZLGooglePay.getInstance().pay(mContext,product_id, bill_id,order_id,oldProductId,oldPurchaseToken);
				}
			});
			LogUtil.LogE("paysa started!");
		}else{
			showShortToast(getResourceString("parameter_error"));
			LogUtil.LogE(TAG+tag+" paylistener is null!");
		}
	}

	/**
	 * The form the channel adapter calls: the pay listener is the one given to initSDKsa.
	 */
	public static void paysa(Context context, String product_id, String bill_id, String order_id, String oldProductId, String oldPurchaseToken) {
		paysa(context, product_id, bill_id, order_id, oldProductId, oldPurchaseToken, mPayListener);
	}

	/**
	 * An empty or null token, or a null activity, reports PAY_CONSUME_FAIL with the token to the
	 * stored pay listener; otherwise ZLGooglePay consumes the purchase.
	 */
	public static void consumePurchaseStandAlone(final Activity activity,final String token){
		if(activity == null || token == null || TextUtils.isEmpty(token)){
			LogUtil.LogE(TAG+" consumePurchaseStandAlone parmas error!");
			if(mPayListener != null){
				mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, token, "consumePurchase params error!");
			}
			return ;
		}
		ZLGooglePay.getInstance().consumePurchaseStandAlone(activity, token);
	}



	/**
	 * Fetches a guest user id without any UI. States are "-1" for bad parameters or an exception,
	 * "-2" when HttpConstant has not been initialised and "-3" when the deviceId entry differs
	 * from the current device id. For example, {"deviceId":"abc"} while the current id is "abd"
	 * gives "-3". A missing context returns without any callback.
	 */
	public static void getGuestUseridBacakgroundFromSDKServer(final HashMap<String,String>  paramsData, final ZLGetGuestUserIdCallBack zlGetGuestUserIdCallBack){
		String tag = "getGuestUseridBacakgroundFromSDKServer";
		LogUtil.LogI(TAG+tag+" start");
		if(zlGetGuestUserIdCallBack == null){
			LogUtil.LogE(TAG+tag+" zlGetUserIdFromSDKServerCallBack error!");
			return ;
		}
		if(paramsData == null || paramsData.size() == 0){
			LogUtil.LogE(TAG+tag+" paramsData error!");
			HashMap<String,String> errorData = new HashMap<>();
			errorData.put("state","-1");
			errorData.put("msg",tag+" params error!");
			zlGetGuestUserIdCallBack.onGetUserIdCallBack(errorData);
			return ;
		}
		if(!checkCurContext()){
			LogUtil.LogE(TAG+" "+tag+" cur Conent error! Please init First!");
			return ;
		}
		if(!HttpConstant.isInited()){
			LogUtil.LogE(TAG+tag+" HttpConstant error!");
			HashMap<String,String> errorData = new HashMap<>();
			errorData.put("state","-2");
			errorData.put("msg","getUserIdFromSDKServer HttpConstant is not inited!");
			zlGetGuestUserIdCallBack.onGetUserIdCallBack(errorData);
			return ;
		}
		try {
			final String deviceId = paramsData.get("deviceId");
			String curDeviceId = FennoLorSDK.getDeviceId();
			if(deviceId == null ||!deviceId.equals(curDeviceId)){
				HashMap<String,String> errorData = new HashMap<>();
				errorData.put("state","-3");
				errorData.put("msg","getUserIdFromSDKServer deviceId not match curDeviceId!");
				zlGetGuestUserIdCallBack.onGetUserIdCallBack(errorData);
				return ;
			}
			checkSignature(new ZLGetHttpInfoCallbackListener(){
				@Override
				public void onResponse() {
					HashMap<String,String> errorData = new HashMap<>();
					try {
						String memoryInfo = DeviceUtil.getSystemMemory(mContext);
						String networkInfo = DeviceUtil.getNetworkAccess(mContext);
						String idfaInfo = "";
						String info = JSONUtil.toJsonString(StringUtil.ofTable("memory",memoryInfo,
								"network_access", networkInfo,
								"idfa", idfaInfo
						));
						if(info == null){
							info = "";
						}
						// Same guest_login request as guestQuickLoginNew, but with the caller's
						// verified device id, no loading dialog and
						// GetGuestUserIdBackgroundResponse to answer the callback.
						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid", HttpConstant.getZlAppId(),
								"token", "",
								"dev_id", deviceId,
								"dev_type", DeviceUtil.getDeviceType(mContext),
								"dev_model", DeviceUtil.getDeviceModel(),
								"dev_sys", DeviceUtil.getAndroidSysVersion(),
								"dev_carrier", DeviceUtil.getDeviceCarrier(mContext),
								"info", info,
								"sig", getLocalSignature());
						final GetGuestUserIdBackgroundResponse httpResponse = new GetGuestUserIdBackgroundResponse(mContext, zlGetGuestUserIdCallBack);
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramTable, httpResponse);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						errorData.put("state","-1");
						errorData.put("msg",tag+" error msg = "+e.getMessage());
						zlGetGuestUserIdCallBack.onGetUserIdCallBack(errorData);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.LogE(TAG+"getUserIdFromSDKServer Exception error! "+e.getMessage());
			HashMap<String,String> errorData = new HashMap<>();
			errorData.put("state","-1");
			errorData.put("msg",tag+" error msg = "+e.getMessage());
			zlGetGuestUserIdCallBack.onGetUserIdCallBack(errorData);
		}
		LogUtil.LogI(TAG+tag+" end!");
	}

}
