package com.fennolor.sdk.CInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The UniSDK bridge between the Unity game and the channel SDK. The host activity creates it and
 * forwards its lifecycle; the game calls the static methods (init, login, logout, pay,
 * customAction, submitUserInfo) and gets every result as
 * UnityPlayer.UnitySendMessage(object, action, JSON of the values). The channel SDK is the class
 * that the asset UniSDK.config names under "sdkClass"; the receiving Unity object is its
 * "unityObject" unless init names another.
 */
public class CInterface {
    private static final String TAG = "CInterface";
    public static final String CONFIG = "UniSDK.config";

    public static CInterface currentCInterface;
    public static Activity mActivity;

    private SDKBase sdk;
    private String unityObject = "UniSDK";

    private static final SDKInterface.CustomActionCallBack callBack = new SDKInterface.CustomActionCallBack() {
        @Override
        public void onAction(String action, HashMap<String, String> params) {
            if (currentCInterface != null) {
                currentCInterface.onAction(action, params);
            }
        }
    };

    public CInterface(Activity activity) {
        mActivity = activity;
        currentCInterface = this;
    }

    /** Sends one result to the game. */
    public void onAction(String action, HashMap<String, String> params) {
        String message = params == null ? "{}" : new JSONObject(params).toString();
        LogUtil.i(TAG, "onAction " + action + " " + message);
        UnityPlayer.UnitySendMessage(unityObject, action, message);
    }

    public static void SetDebug(boolean debug) {
        LogUtil.setLOG(debug);
    }

    /**
     * Creates the channel SDK named by UniSDK.config (once) and runs its init; the result comes
     * back as "onInit". The game passes 0 as flag; a non-empty object name replaces the config's.
     */
    public static void init(int flag, String object) {
        LogUtil.i(TAG, "init " + flag + " " + object);
        CInterface cur = currentCInterface;
        try {
            if (cur.sdk == null) {
                JSONObject config = new JSONObject(ConfigReader.readAsset(mActivity, CONFIG));
                cur.unityObject = config.optString("unityObject", cur.unityObject);
                cur.sdk = (SDKBase) Class.forName(config.getString("sdkClass")).getDeclaredConstructor().newInstance();
            }
            if (object != null && !object.isEmpty()) {
                cur.unityObject = object;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "UniSDK config error: " + e);
            HashMap<String, String> params = new HashMap<>();
            params.put("result", "1");
            params.put("msg", "UniSDK config error: " + e);
            callBack.onAction("onInit", params);
            return;
        }
        cur.sdk.init(mActivity, callBack);
    }

    private static HashMap<String, String> toMap(String json) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        JSONObject obj = new JSONObject(json);
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, obj.getString(key));
        }
        return map;
    }

    /** The channel SDK of the current bridge, null (and logged) before init. */
    private static SDKBase sdk(String call) {
        SDKBase sdk = currentCInterface == null ? null : currentCInterface.sdk;
        if (sdk == null && call != null) {
            LogUtil.e(TAG, call + " before init");
        }
        return sdk;
    }

    public static void login() {
        SDKBase sdk = sdk("login");
        if (sdk != null) {
            sdk.login();
        }
    }

    public static void logout() {
        SDKBase sdk = sdk("logout");
        if (sdk != null) {
            sdk.logout();
        }
    }

    /** Pays for the order given as JSON with the names of {@link PayParams}' fields. */
    public static void pay(String payJson) {
        SDKBase sdk = sdk("pay");
        if (sdk == null) {
            return;
        }
        PayParams payParams = new PayParams();
        try {
            JSONObject obj = new JSONObject(payJson);
            for (Field field : PayParams.class.getFields()) {
                if (obj.has(field.getName())) {
                    if (field.getType() == int.class) {
                        field.setInt(payParams, obj.getInt(field.getName()));
                    } else {
                        field.set(payParams, obj.getString(field.getName()));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "pay params error: " + e);
            sdk.payFailed("pay params error!");
            return;
        }
        sdk.pay(new OrderParams(payParams.orderId, payParams.productId, payParams.ext));
    }

    /**
     * A function that FunctionInterface handles goes there; any other goes to the channel SDK,
     * whose later answers come back to the game like every result. Params are a JSON object.
     */
    public static String customAction(String functionName, String jsonParams) {
        HashMap<String, String> params;
        try {
            params = toMap(jsonParams);
        } catch (Exception e) {
            LogUtil.e(TAG, "customAction params error: " + e);
            return null;
        }
        if (FunctionInterface.hasHandler(functionName, params)) {
            return FunctionInterface.action(functionName, params);
        }
        SDKBase sdk = sdk("customAction");
        return sdk == null ? null : sdk.customAction(functionName, params, callBack);
    }

    /** Submits the role data (JSON) at the moment named by type (an SDKInterface.UserInfoType). */
    public static void submitUserInfo(String type, String jsonInfo) {
        SDKBase sdk = sdk("submitUserInfo");
        if (sdk == null) {
            return;
        }
        try {
            sdk.submitUserInfo(SDKInterface.UserInfoType.valueOf(type), new UserInfo(toMap(jsonInfo)), null);
        } catch (Exception e) {
            LogUtil.e(TAG, "submitUserInfo params error: " + e);
        }
    }

    public static void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
    }

    public static void onStart() {
        LogUtil.i(TAG, "onStart");
    }

    public static void onRestart() {
        LogUtil.i(TAG, "onRestart");
    }

    public static void onResume() {
        SDKBase sdk = sdk(null);
        if (sdk != null) {
            sdk.onResume(null);
        }
    }

    public static void onPause() {
        SDKBase sdk = sdk(null);
        if (sdk != null) {
            sdk.onPause(null);
        }
    }

    public static void onStop() {
        LogUtil.i(TAG, "onStop");
    }

    public static void onDestroy() {
        SDKBase sdk = sdk(null);
        if (sdk != null) {
            sdk.onDestroy(null);
        }
    }

    public static void onNewIntent(Intent intent) {
        SDKBase sdk = sdk(null);
        if (sdk != null) {
            sdk.onNewIntent(intent, null);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKBase sdk = sdk(null);
        if (sdk != null) {
            sdk.onActivityResult(requestCode, resultCode, data, null);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKBase sdk = sdk(null);
        if (sdk != null) {
            sdk.onRequestPermissionsResult(requestCode, permissions, grantResults, null);
        }
    }
}
