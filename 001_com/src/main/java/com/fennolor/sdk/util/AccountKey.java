package com.fennolor.sdk.util;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Identifies one saved account: its account type (1 = guest slot) and its user id (the server's
 * openid). Used as the SharedPreferences key of the account and, as JSON, in the order list.
 */
public class AccountKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int accountType;
    private final String userId;

    public AccountKey(int accountType, String userId) {
        this.accountType = accountType;
        this.userId = userId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUserId() {
        return userId;
    }

    public String getKeyString() {
        return "_ACCOUNT_" + accountType + "_" + userId;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("accountType", accountType);
            json.put("userId", userId);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null when the text is not an account key.
     */
    public static AccountKey fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return new AccountKey(obj.getInt("accountType"), obj.getString("userId"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountKey)) {
            return false;
        }
        AccountKey other = (AccountKey) o;
        return accountType == other.accountType && (userId == null ? other.userId == null : userId.equals(other.userId));
    }

    @Override
    public int hashCode() {
        return accountType * 31 + (userId == null ? 0 : userId.hashCode());
    }

    @Override
    public String toString() {
        return toJson();
    }
}
