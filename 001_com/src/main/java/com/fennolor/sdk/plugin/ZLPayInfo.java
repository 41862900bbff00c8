/*
 * Holds one purchase request as eleven string fields, built either directly by the constructor or
 * from a JSON string by fromJson, and written back out by toJson under the same eleven keys.
 * fromJson insists only on an orderId and a non-empty amount, so a parsed object may still lack
 * other fields. checkPayInfo is the fuller gate: it requires eight fields to be present and
 * non-empty, a numeric amount, a logged-in SDK and a known user id. The fields are set once in the
 * constructor and only read afterwards.
 */
package com.fennolor.sdk.plugin;

import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ZLPayInfo implements Serializable {
    private static final String TAG = ZLPayInfo.class.getSimpleName();

    /**
     * 币种
     */
    private String currency;
    /**
     * 支付结果回调地址
     */

    private String gm_callback_url;
    private String orderId;
    private String openid;
    //用户的roleId
    private String roleId;
    private String server_id;
    private String product_id;
    private String amount;
    private String oldProductId;
    private String oldPurchaseToken;
    //扩展字段
    private String extInfo;

    /**
     * Takes product_id first and orderId second, unlike the field order, so callers must match
     * this parameter order; every argument is stored as given, including null.
     */
    public ZLPayInfo(String product_id, String orderId, String amount, String currency, String server_id,
            String gm_callback_url, String openid, String roleId, String extInfo, String oldProductId,
            String oldPurchaseToken) {
        this.orderId = orderId;
        this.openid = openid;
        this.server_id = server_id;
        this.product_id = product_id;
        this.amount = amount;
        this.currency = currency;
        this.gm_callback_url = gm_callback_url;
        this.roleId = roleId;
        this.extInfo = extInfo;
        this.oldProductId = oldProductId;
        this.oldPurchaseToken = oldPurchaseToken;
        LogUtil.LogE("ZLPayInfo init with params!");
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getGm_callback_url() {
        return gm_callback_url;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getOpenid() {
        return openid;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    /**
     * 检查是否数据合法
     */
    public boolean checkPayInfo() {
        // Only orderId, openid, server_id, product_id, amount, currency, gm_callback_url and
        // roleId are required; extInfo, oldProductId and oldPurchaseToken may be null or empty.
        // The null test must come before the empty-string test below, since calling equals on a
        // null field would throw.
        if (getOrderId() == null || getOpenid() == null || getServer_id() == null || getProduct_id() == null
                || getAmount() == null
                || getCurrency() == null || getGm_callback_url() == null || getRoleId() == null) {
            LogUtil.LogE(TAG + "ZLPayInfo params has null !");
            return false;
        }
        if (getOrderId().equals("") || getOpenid().equals("") || getServer_id().equals("")
                || getProduct_id().equals("")
                || getAmount().equals("") || getCurrency().equals("") || getGm_callback_url().equals("") || getRoleId()
                .equals("")) {

            LogUtil.LogE(TAG + "ZLPayInfo params error!");
            return false;
        }

        // Runs only after amount is known to be non-null and non-empty, so a value such as "abc"
        // passes both earlier checks and is rejected here.
        if (!StringUtil.isNumberic(getAmount())) {
            LogUtil.LogE(TAG + "ZLPayInfo amount error!");
            return false;
        }

        // Only this failure is shown to the player, as a toast; the data checks above only log.
        if (!FennoLorSDK.isLogined()) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_login_first"));
            return false;
        }
        if (StringUtil.isEmpty(FennoLorSDK.getUserId())) {
            LogUtil.LogE(TAG + "can not find userid!");
            return false;
        }

        return true;
    }

    public static ZLPayInfo fromJson(String jsonString) {
        // Null or empty input returns null at once, without logging.
        if (StringUtil.isEmpty(jsonString)) {
            return null;
        }

        Map<String, String> map = JSONUtil.getStringMap(jsonString);

        // A key absent from the map yields null for that field.
        String orderId = map.get("orderId");
        String openid = map.get("openid");
        String server_id = map.get("server_id");
        String product_id = map.get("product_id");
        String amount = map.get("amount");
        String currency = map.get("currency");
        String gm_callback_url = map.get("gm_callback_url");
        String roleId = map.get("roleId");
        String extInfo = map.get("extInfo");
        String oldProductId = map.get("oldProductId");
        String oldPurchaseToken = map.get("oldPurchaseToken");
        // Only orderId and amount are required here, so an object with a null openid or roleId
        // still comes back; checkPayInfo must be run before the object is used.
        if (orderId == null || StringUtil.isEmpty(amount)) {
            LogUtil.LogE(TAG + " fromJson Exception " + jsonString);
            return null;
        }

        return new ZLPayInfo(product_id, orderId, amount, currency, server_id, gm_callback_url, openid,
                roleId, extInfo, oldProductId, oldPurchaseToken);

    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // Each field goes through StringUtil.formatString before put. The try is needed
            // because org.json's put declares a checked JSONException, and any exception is logged
            // and turns the result into null.
            json.put("orderId", StringUtil.formatString(orderId));
            json.put("openid", StringUtil.formatString(openid));
            json.put("server_id", StringUtil.formatString(server_id));
            json.put("product_id", StringUtil.formatString(product_id));
            json.put("amount", StringUtil.formatString(amount));
            json.put("currency", StringUtil.formatString(currency));
            json.put("gm_callback_url", StringUtil.formatString(gm_callback_url));
            json.put("roleId", StringUtil.formatString(roleId));
            json.put("extInfo", StringUtil.formatString(extInfo));
            json.put("oldProductId", StringUtil.formatString(oldProductId));
            json.put("oldPurchaseToken", StringUtil.formatString(oldPurchaseToken));
            return json.toString();
        } catch (Exception e) {
            LogUtil.LogE(TAG + " toJson ", e);
            return null;
        }

    }

    @Override
    public String toString() {
        return "ZLPayInfo[orderId=" + orderId + ",openid="
                + openid + ",server_id=" + server_id + ",product_id="
                + product_id + ",amount=" + amount + ",currency=" + currency
                + ",gm_callback_url=" + gm_callback_url + ",roleId=" + roleId
                + ",oldProductId=" + oldProductId + ",oldPurchaseToken="
                + oldPurchaseToken + ",extInfo" + extInfo + "']";
    }

}
