/*
 * Keeps one lazily created singleton that holds whether the Flexion flavour is on.
 * getFlexionBillId builds the order parameters from ZLPayInfo and the SDK's session values, stores
 * that same table as the current pay info, and posts it from the UI thread. The reply either shows
 * an error, or records the bill id in the shared table and reports a failure to the pay listener.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * The Flexion store flavour (meta-data sdkType "flexion..."). Orders come from the account server;
 * the Flexion billing client is not part of this build, so an order cannot be paid and the pay
 * listener hears 9 (fail).
 */
public class FlexionUtils {

    private static final String TAG = "FlexionUtils ";
    private static FlexionUtils instance;
    /**
     * False until setIsFlexion changes it; getIsFlexion reads it back.
     */
    private boolean isFlexion = false;

    /**
     * Synchronized so two threads asking at once cannot create two instances.
     */
    public static synchronized FlexionUtils getInstance() {
        if (instance == null) {
            instance = new FlexionUtils();
        }
        return instance;
    }

    public void setIsFlexion(boolean flexion) {
        isFlexion = flexion;
    }

    public boolean getIsFlexion() {
        return isFlexion;
    }

    public void flexionInit(Activity activity) {
        // Only logs, since without the billing client there is nothing to set up.
        LogUtil.LogE(TAG + "flexionInit: no Flexion billing client in this build");
    }

    /**
     * Asks the server for a Flexion bill, as doGooglePay does for Google Play.
     */
    public void getFlexionBillId(final Activity activity, ZLPayInfo payInfo) {
        // The arguments are name/value pairs; the order, server, product and amount fields come
        // from payInfo, while sig, token and device_uuid come from the SDK's session.
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", payInfo.getOpenid(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "order_id", payInfo.getOrderId(),
                "server_id", payInfo.getServer_id(),
                "product_id", payInfo.getProduct_id(),
                "amount", payInfo.getAmount(),
                "currency", payInfo.getCurrency(),
                "callback_url", payInfo.getGm_callback_url(),
                "pay_type", "flexion",
                "device_uuid", FennoLorSDK.getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(activity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "roleid", payInfo.getRoleId(),
                "ext_info", payInfo.getExtInfo());
        // The table is stored before the request, so the object that the reply later adds bill_id
        // to is the same one other code reads as the current pay info, such as CancelBillResponse,
        // which removes bill_id.
        FennoLorSDK.set_curPayInfo(paramTable);
        final HttpResponseListener response = new HttpResponseListener() {
            @Override
            public void onResponse(String result) {
                // The loading dialog is closed first on every reply, whatever the retcode.
                FennoLorSDK.closeDailog();
                Map<String, String> map = JSONUtil.getStringMap(result);
                String retcode = StringUtil.formatString(map.get("retcode"));
                // Only the exact text "0" passes. For any other code checkErrorType gets the first
                // say, and the error dialog appears only when it returns false.
                if (!"0".equals(retcode)) {
                    if (!FennoLorSDK.checkErrorType(retcode)) {
                        FennoLorSDK.showDailogError(activity, ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(map.get("errormsg"))), "", null);
                    }
                    return;
                }
                String billId = StringUtil.formatString(map.get("bill_id"));
                paramTable.put("bill_id", billId);
                LogUtil.LogE(TAG + "bill " + billId + " cannot be paid: no Flexion billing client");
                if (FennoLorSDK.mPayListener != null) {
                    // State 9 is the fail result of ZLPayCallbackListener; the game still gets the
                    // bill id and the server's order_id even though nothing was paid.
                    FennoLorSDK.mPayListener.onResponse(9, billId, StringUtil.formatString(map.get("order_id")));
                }
            }

            @Override
            public void onError(String errorCode) {
                FennoLorSDK.closeDailog();
                // errorCode is a string resource name, such as info_msg_network_timeout, so it is
                // looked up to get the message.
                FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString(errorCode), "", null);
            }
        };
        // HttpUtil must be called on the main thread, so the post is handed to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_flexion_billid_with_openid", paramTable, response);
            }
        });
    }
}
