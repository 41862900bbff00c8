/*
 * Handles the server reply that prepares a Google Play purchase. After closing the progress dialog
 * it checks retcode and decrypts the returned public key with the app key. If that key is
 * non-empty, it posts a Runnable to the main thread that asks ZLGooglePay to buy the product with
 * the bill, order and optional upgrade ids. It then writes bill_id into the current pay info for
 * googlepay payments. Errors end in a dialog or, for an empty key, a toast.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class GetGooglePayBindInfoResponse implements HttpResponseListener {

    protected Activity mContext = null;
    protected ZLPayInfo mZLPayInfo = null;

    public GetGooglePayBindInfoResponse(Activity activity, ZLPayInfo zlPayInfo) {
        this.mContext = activity;
        mZLPayInfo = zlPayInfo;
    }

    @Override
    public void onResponse(String result) {

        LogUtil.LogD("GetGooglePayBindInfoResponse=" + result);
        final Map<String, String> map = JSONUtil.getStringMap(result);
        FennoLorSDK.closeDailog();
        // This reply keys its status as "retcode" and its message as "errormsg", not "rescode" and
        // "messige".
        String retcode = map.get("retcode");
        if (retcode != null && !"".equals(retcode)) {
            if (retcode.equals("0")) {

                try {

                    String encrypted_publickey = StringUtil.formatString(map.get("encrypted_publickey"));
                    String publickey = RSAUtil.RSAShortDecode(HttpConstant.getAppKey(), encrypted_publickey);
                    final String bill_id = StringUtil.formatString(map.get("bill_id"));
                    final String order_id = StringUtil.formatString(map.get("order_id"));
                    final String product_id = StringUtil.formatString(map.get("product_id"));
                    final String amount = StringUtil.formatString(map.get("amount"));
                    final String currency = StringUtil.formatString(map.get("currency"));
                    final String oldProductId = StringUtil.formatString(map.get("oldProductId"));// 升级项ID
                    final String oldPurchaseToken = StringUtil.formatString(map.get("oldPurchaseToken"));
                    // An empty decrypted key stops the flow before any pay call: the SDK
                    // activities are cleared and a toast shows the pay server error.
                    if (publickey == null || publickey.equals("")) {
                        FennoLorSDK.clearActivitys();
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_pay_server"));
                        return;
                    }
                    // The ids are final locals because the Runnable reads them later on the main
                    // thread.
                    FennoLorSDK.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            ZLGooglePay.getInstance().pay(mContext, product_id, bill_id, order_id, oldProductId, oldPurchaseToken);
                        }
                    });

                    if (FennoLorSDK.get_curPayInfo() != null) {
                        // bill_id is stored only when all five fields are non-empty and the
                        // current pay type is "googlepay".
                        if ((bill_id != null) && !bill_id.equals("") && (order_id != null) && !order_id.equals("")
                                && (product_id != null) && !product_id.equals("") && (amount != null) && !amount.equals("")
                                && (currency != null) && !currency.equals("")) {
                            if (FennoLorSDK.get_curPayInfo().get("pay_type").equals("googlepay")) {
                                FennoLorSDK.get_curPayInfo().put("bill_id", bill_id);
                            }
                        }
                    }
                } catch (Exception e) {
                    // If the exception came from the bookkeeping above, the pay Runnable has
                    // already been posted by the time this dialog shows.
                    e.printStackTrace();
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }

            } else {
                // A true result from checkErrorType ends handling without this class's dialog.
                if (FennoLorSDK.checkErrorType(retcode)) {
                    return;
                }
                String messige = "";
                if (map.containsKey("errormsg")) {
                    messige = map.get("errormsg").toString();
                }
                String desc = ErrorConstant.GetErrorDesc(retcode, messige);
                FennoLorSDK.showDailogError(mContext, desc, "", null);
                LogUtil.LogE("GetGooglePayBindInfoResponse error: " + retcode);
            }
        }
    }

    @Override
    public void onError(String errorCode) {
        // Transport errors use the error code as a resource name for the dialog text.
        LogUtil.LogE("GetGooglePayBindInfoResponse " + errorCode);
        String desc = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDailogError(mContext, desc, "", null);
    }
}
