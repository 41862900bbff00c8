/*
 * Serializable data holder with seven string fields: a product id, an account id, a profile id, an
 * old product id, an old purchase token, and a message text and code. fromJson parses the first
 * five from JSON into a new instance, returning null when the string is empty or malformed, when a
 * key is missing, or when no id is usable. toJson writes all seven fields back out, and toString
 * lists them for logging.
 */
package com.zalmemex.googlepay;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GooglePayInfo implements Serializable {
    private String productId;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String oldProductId;
    private String oldPurchaseToken;
    private String msgInfo;
    private String msgCode;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public void setOldPurchaseToken(String oldPurchaseToken) {
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public String getMsgInfo() {
        // Null is reported as "", so toJson and toString always output this field as a string.
        return this.msgInfo == null ? "" : this.msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getMsgCode() {
        return this.msgCode == null ? "" : this.msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public GooglePayInfo() {

    }

    /**
     * This constructor leaves msgInfo and msgCode null; their getters still return "".
     */
    public GooglePayInfo(String productId, String obfuscatedAccountId, String obfuscatedProfileId, String oldProductId, String oldPurchaseToken) {
        setProductId(productId);
        setObfuscatedAccountId(obfuscatedAccountId);
        setObfuscatedProfileId(obfuscatedProfileId);
        setOldPurchaseToken(oldPurchaseToken);
        setOldProductId(oldProductId);
    }

    /**
     * Reads nothing from this object and returns a new instance. getString throws when any of the
     * five keys is missing, and the catch turns that into null.
     */
    public GooglePayInfo fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject _data = new JSONObject(jsonString);
            String productId = _data.getString("productId");
            String obfuscatedAccountId = _data.getString("obfuscatedAccountId");
            String obfuscatedProfileId = _data.getString("obfuscatedProfileId");
            String oldProductId = _data.getString("oldProductId");
            String oldPurchaseToken = _data.getString("oldPurchaseToken");
            //校验数据
            if (!((productId != null && !TextUtils.isEmpty(productId)) || (obfuscatedAccountId != null && !TextUtils.isEmpty(obfuscatedAccountId)) || (obfuscatedProfileId != null && !TextUtils.isEmpty(obfuscatedProfileId)))) {
                Log.e("GooglePayInfo", "create fromJson string error! params error!");
                return null;
            }
            return new GooglePayInfo(productId, obfuscatedAccountId, obfuscatedProfileId, oldProductId, oldPurchaseToken);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePayInfo", "create fromJson string error!");
            return null;
        }
    }

    /**
     * A round trip through fromJson only works when all five request fields are non-null, because
     * null ones are left out here while fromJson requires every key. msgInfo and msgCode are never
     * read back.
     */
    public String toJson() {
        try {
            // 构造 JSONObject
            JSONObject dataJson = new JSONObject();
            // JSONObject.put with a null value removes the key, so unset fields are omitted;
            // msgInfo and msgCode always appear because their getters never return null.
            dataJson.put("productId", this.getProductId());
            dataJson.put("obfuscatedAccountId", this.getObfuscatedAccountId());
            dataJson.put("obfuscatedProfileId", this.getObfuscatedProfileId());
            dataJson.put("oldProductId", this.getOldProductId());
            dataJson.put("oldPurchaseToken", this.getOldPurchaseToken());
            dataJson.put("msgInfo", this.getMsgInfo());
            dataJson.put("msgCode", this.getMsgCode());
            return dataJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePayInfo", "create fromJson string error!");
        }
        // This is reached only when building the JSON throws.
        return null;
    }

    @Override
    public String toString() {
        // Every field is read through its getter, so unset message fields show as empty rather
        // than null.
        return "GooglePayInfo[" +
                "productId=" + this.getProductId() + "," +
                "obfuscatedAccountId=" + this.getObfuscatedAccountId() + "," +
                "obfuscatedProfileId=" + this.getObfuscatedProfileId() + "," +
                "oldProductId=" + this.getOldProductId() + "," +
                "oldPurchaseToken=" + this.getOldPurchaseToken() + "," +
                "msgInfo=" + this.getMsgInfo() + "," +
                "msgCode=" + this.getMsgCode() +
                "']";
    }
}
