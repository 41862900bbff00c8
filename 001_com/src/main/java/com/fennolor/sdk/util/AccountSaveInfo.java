/*
 * Keeps a most-recently-used list of up to ten accounts in one SharedPreferences store, along with
 * a signature, its expiry, and free-form key/value entries. Each account's field map is stored as
 * a JSON string under its AccountKey's key string. A separate entry under _PLATFORM_ORDER holds
 * the JSON list of keys, newest first. saveAccountInfo writes both entries and trims the oldest
 * account, pollFirst and removeAccountType rewrite the order, and readers such as getCurAccount
 * and getGuestAccount work out the current or guest account from that order. The preferences
 * object and the login flag are static, so every instance shares them, and a preferences object
 * must be supplied before any read or write.
 */
package com.fennolor.sdk.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountSaveInfo {

    /**
     * Static and shared by all instances: a later constructor call or reSetSharedPreferences
     * switches every instance to the new store.
     */
    private static SharedPreferences mAccountInfo;
    /**
     * Upper bound on the order list; saveAccountInfo drops the entry at this index once the list
     * grows past it.
     */
    private static final int Max_Count = 10;
    /**
     * Held only in memory and never written to the preferences, so it resets when the class is
     * reloaded.
     */
    private static boolean mIsLogined = false;
    /**
     * Preference key holding the JSON array of serialized AccountKeys, with index 0 being the
     * current account.
     */
    private static final String OrderKey = "_PLATFORM_ORDER";
    public static final String SaveSignLifeKey = "SIGN_LIFE";
    public static final String SaveSignatureKey = "SIGNATURE";
    private static final String TAG = AccountSaveInfo.class.getSimpleName();

    public AccountSaveInfo(SharedPreferences sharedPre) {
        mAccountInfo = sharedPre;
    }

    public void reSetSharedPreferences(SharedPreferences sharedPre) {
        mAccountInfo = sharedPre;
    }

    public void setIsLogined(boolean isLogined) {
        mIsLogined = isLogined;
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public Map<String, String> getAccountInfo(int resultCode, String userid) {
        AccountKey key = new AccountKey(resultCode, userid);
        return getAccountMap(key);
    }

    /**
     * Always returns a fresh, non-null map. It is empty when the key or its user id is null, or
     * when nothing is stored under the key's string; otherwise it is the parsed JSON of the saved
     * fields.
     */
    public Map<String, String> getAccountMap(AccountKey accountKey) {
        Map<String, String> map = new HashMap();
        if (accountKey == null || accountKey.getUserId() == null) {
            LogUtil.LogE(TAG + "getAccountType accountKey or userId is null !");
            return map;
        }
        String accountStr = mAccountInfo.getString(accountKey.getKeyString(), "");
        if (accountStr == null || accountStr.equals("")) {
            LogUtil.LogE(TAG + "getAccountType accountType is empty !");
        } else {
            map.putAll(JSONUtil.getStringMap(accountStr));
        }
        return map;
    }

    /**
     * True only when userid equals the "userid" field saved for the first guest key in the order,
     * which is the most recently used guest account.
     */
    public boolean checkGuestUser(String userid) {
        if (userid == null || "".equals(userid)) {
            LogUtil.LogE(TAG + "userName is null !");
            return false;
        }
        AccountKey guestUserKey = getGuestAccount();
        if (guestUserKey == null) {
            LogUtil.LogE(TAG + "guestAccountKey is null !");
            return false;
        }
        Map<String, String> map = getAccountMap(guestUserKey);
        if (map == null) {
            LogUtil.LogE(TAG + "map is null !");
            return false;
        } else if (userid.equals(map.get("userid"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serializes each key with toJson and then wraps the resulting strings in one JSON array; a
     * null or empty list gives an empty array.
     */
    private String getJsonString(List<AccountKey> list) {
        List<String> keyList = new ArrayList();
        if (list == null || list.isEmpty()) {
            return JSONUtil.toJsonString(keyList);
        }
        for (AccountKey k : list) {
            keyList.add(k.toJson());
        }
        return JSONUtil.toJsonString(keyList);
    }

    /**
     * Moves an already stored key to the front so that it becomes getCurAccount, without touching
     * its saved fields. Returns false for a null key or one not in the list. contains and remove
     * rely on AccountKey equality.
     */
    public boolean pollFirst(AccountKey accountKey) {
        if (accountKey == null) {
            return false;
        }
        List<AccountKey> list = getAccountList();
        if (list == null || !list.contains(accountKey)) {
            return false;
        }
        list.remove(accountKey);
        list.add(0, accountKey);
        Editor editor = mAccountInfo.edit();
        editor.putString(OrderKey, getJsonString(list));
        editor.commit();
        return true;
    }

    /**
     * resultCode is used as the account type in the key and is rejected when negative, and the map
     * must carry a non-empty "userid". The fields are written, the order is rewritten and the
     * callback is fired, all in one commit.
     */
    public boolean saveAccountInfo(int resultCode, Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            LogUtil.LogE(TAG + "saveAccountInfo map is error !");
            return false;
        } else if (resultCode < 0) {
            LogUtil.LogE(TAG + "saveAccountTypeInfo accountType is error !");
            return false;
        } else {
            String uid = map.get("userid");
            if (StringUtil.isEmpty(uid)) {
                LogUtil.LogE(TAG + "saveAccountInfo userId error !");
                return false;
            }
            AccountKey key = new AccountKey(resultCode, uid);
            List<AccountKey> list = getAccountList();
            // Removing before inserting keeps a re-saved account from appearing twice, so the list
            // only grows when the key is new.
            list.remove(key);
            list.add(0, key);
            Editor editor = mAccountInfo.edit();
            // Example: with 10 stored keys A..J, saving new key K gives [K, A..J], which is 11
            // entries. J sits at index 10, so its saved fields and its order entry are both
            // dropped, leaving 10.
            if (list.size() > Max_Count) {
                AccountKey removeKey = list.get(Max_Count);
                editor.remove(removeKey.getKeyString());
                list.remove(removeKey);
            }
            editor.putString(key.getKeyString(), JSONUtil.toJsonString(map));
            editor.putString(OrderKey, getJsonString(list));
            editor.commit();
            // Runs only after commit has written the new data, passing the same map that was
            // stored.
            FennoLorSDK.refreshAccountInfoCallBcak(map);
            return true;
        }
    }

    /**
     * Removes the key's fields and its order entry, and returns true even when the key was not
     * stored.
     */
    public boolean removeAccountType(AccountKey accountKey) {
        if (accountKey == null) {
            LogUtil.LogE(TAG + "removeAccountType accountKey is null !");
            return false;
        }
        List<AccountKey> list = getAccountList();
        list.remove(accountKey);
        Editor editor = mAccountInfo.edit();
        editor.remove(accountKey.getKeyString());
        editor.putString(OrderKey, getJsonString(list));
        editor.commit();
        return true;
    }

    /**
     * Never returns null. An absent order entry gives an empty list, and entries that
     * AccountKey.fromJson turns into null are skipped, so the result can be shorter than the
     * stored array.
     */
    public List<AccountKey> getAccountList() {
        List<AccountKey> list = new ArrayList();
        String orderString = mAccountInfo.getString(OrderKey, "");
        if (orderString == null || orderString.equals("")) {
            LogUtil.LogE(TAG + "getAccountList orderString is empty !");
        } else {
            for (String k : JSONUtil.getStringList(orderString)) {
                AccountKey acc = AccountKey.fromJson(k);
                if (acc != null) {
                    list.add(acc);
                }
            }
        }
        return list;
    }

    /**
     * Scans the order from newest to oldest, so the guest key returned is the one used most
     * recently.
     */
    public AccountKey getGuestAccount() {
        List<AccountKey> list = getAccountList();
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (AccountKey k : list) {
            if (AccountType.isGuestUser(k.getAccountType())) {
                return k;
            }
        }
        return null;
    }

    public AccountKey getCurAccount() {
        List<AccountKey> list = getAccountList();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * With a null or empty map, it reads the fields of the current account instead. Only the
     * listed fields are copied, so others such as "realname" are left out of the result.
     */
    public String getAccountInfoStr(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            map = getAccountMap(getCurAccount());
        }
        if (map == null || map.isEmpty()) {
            LogUtil.LogE(TAG + "getSession platform is null !");
            return "";
        }
        try {
            Map<String, String> acMap = new HashMap();
            if (map.containsKey("uni_userid")) {
                acMap.put("uni_userid", StringUtil.formatString(map.get("uni_userid")));
            }
            if (map.containsKey("userid")) {
                acMap.put("userid", StringUtil.formatString(map.get("userid")));
            }
            if (map.containsKey("usertype")) {
                acMap.put("usertype", StringUtil.formatString(map.get("usertype")));
            }
            if (map.containsKey("token")) {
                acMap.put("token", StringUtil.formatString(map.get("token")));
            }
            if (map.containsKey("deviceId")) {
                acMap.put("deviceId", StringUtil.formatString(map.get("deviceId")));
            }
            if (map.containsKey("username")) {
                acMap.put("username", StringUtil.formatString(map.get("username")));
            }
            if (map.containsKey("nickname")) {
                acMap.put("nickname", StringUtil.formatString(map.get("nickname")));
            }
            if (map.containsKey("showtype")) {
                acMap.put("showtype", StringUtil.formatString(map.get("showtype")));
            }
            if (map.containsKey("showname")) {
                acMap.put("showname", StringUtil.formatString(map.get("showname")));
            }
            if (map.containsKey("cellphone")) {
                acMap.put("cellphone", StringUtil.formatString(map.get("cellphone")));
            }
            if (map.containsKey("last_logintime")) {
                acMap.put("last_logintime", StringUtil.formatString(map.get("last_logintime")));
            }
            if (map.containsKey("userData")) {
                acMap.put("userData", StringUtil.formatString(map.get("userData")));
            }
            // "accountinfo" holds the field object already encoded as a JSON string, so it ends up
            // as a string value inside the outer JSON. "accountype" takes the raw "usertype"
            // value, which can be null.
            Map<String, String> outerMap = new HashMap();
            outerMap.put("accountinfo", JSONUtil.toJsonString(acMap));
            outerMap.put("accountype", map.get("usertype"));
            return JSONUtil.toJsonString(outerMap);
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.LogE(TAG + "getAccountInfoStr get account info data error!");
            return "";
        }
    }

    public String getNickname(AccountKey accountKey) {
        if (accountKey == null) {
            return "";
        }
        return StringUtil.formatString(getAccountMap(accountKey).get("username"));
    }

    /**
     * Falls back to "username" when "showname" is missing or empty.
     */
    public String getShowName(AccountKey accountKey) {
        if (accountKey == null) {
            return "";
        }
        Map<String, String> map = getAccountMap(accountKey);
        String showname = StringUtil.formatString(map.get("showname"));
        return (showname == null || showname.equals("")) ? StringUtil.formatString(map.get("username")) : showname;
    }

    /**
     * Returns 0 for a null key, a missing or empty "showtype", or text that Integer.parseInt
     * rejects.
     */
    public int getShowType(AccountKey accountKey) {
        int showtype = 0;
        if (accountKey == null) {
            return 0;
        }
        String showtypeStr = StringUtil.formatString(getAccountMap(accountKey).get("showtype"));
        if (showtypeStr == null || showtypeStr.isEmpty()) {
            return 0;
        }
        try {
            showtype = Integer.parseInt(showtypeStr);
            return showtype;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return showtype;
        }
    }

    public String getBaseName(AccountKey accountKey) {
        if (accountKey == null) {
            return "";
        }
        return StringUtil.formatString(getAccountMap(accountKey).get("realname"));
    }

    public String getSaveToken(AccountKey accountKey) {
        if (accountKey == null) {
            return "";
        }
        return StringUtil.formatString(getAccountMap(accountKey).get("token"));
    }

    /**
     * Reads the token of the most recently used guest account, or returns "" when there is no
     * guest key.
     */
    public String getGuestToken() {
        List<AccountKey> list = getAccountList();
        for (AccountKey k : list) {
            if (AccountType.isGuestUser(k.getAccountType())) {
                return StringUtil.formatString(getAccountMap(k).get("token"));
            }
        }
        return "";
    }

    /**
     * Skips the null check and formatting that getSaveToken does: a null key yields an empty map,
     * so this returns null.
     */
    public String getToken(AccountKey accountKey) {
        return getAccountMap(accountKey).get("token");
    }

    public String getSaveSignature() {
        String saveSignature = mAccountInfo.getString(SaveSignatureKey, "");
        if (saveSignature == null || saveSignature.equals("")) {
            LogUtil.LogE(TAG + "saveSignature is empty !");
            return "";
        }
        return saveSignature;
    }

    /**
     * The stored value is an absolute time in epoch seconds, as written by SaveSignLife, and it is
     * returned only while that time has not passed.
     */
    public String getSaveSignLife() {
        String saveLife = mAccountInfo.getString(SaveSignLifeKey, "");
        if (saveLife == null || saveLife.equals("")) {
            LogUtil.LogE(TAG + "saveLife is empty !");
            return "";
        } else if (Integer.parseInt(saveLife) < (new Date(System.currentTimeMillis()).getTime() / 1000)) {
            LogUtil.LogE(TAG + "timeout request for new signature!");
            return "";
        } else {
            return saveLife;
        }
    }

    public void SaveSignature(String signature) {
        if (signature == null || signature.equals("")) {
            LogUtil.LogE(TAG + " signature is empty !");
        }
        Editor editor = mAccountInfo.edit();
        editor.remove(SaveSignatureKey);
        editor.putString(SaveSignatureKey, signature);
        editor.commit();
    }

    /**
     * Stores the expiry as the current epoch seconds plus life. Example: if the current time is
     * 1000000 s and life is "3600", it stores "1003600", and getSaveSignLife returns that value
     * until the clock passes 1003600.
     */
    public void SaveSignLife(String life) {
        if (life == null || life.equals("")) {
            LogUtil.LogE(TAG + " signature is empty !");
        }
        long saveLife = (new Date(System.currentTimeMillis()).getTime() / 1000) + Integer.parseInt(life);
        Editor editor = mAccountInfo.edit();
        editor.remove(SaveSignLifeKey);
        editor.putString(SaveSignLifeKey, String.valueOf(saveLife));
        editor.commit();
    }

    public String getLocalSaveInfo(String key) {
        if (key == null || key.equals("")) {
            LogUtil.LogE(TAG + " saveKey is empty !");
            return "";
        }
        String saveInfo = mAccountInfo.getString(key, "");
        if (saveInfo == null || saveInfo.equals("")) {
            LogUtil.LogE(TAG + " saveInfo is empty !");
            return "";
        }
        return saveInfo;
    }

    /**
     * Rejects an empty key or empty info. Writes directly into the same preferences that hold the
     * account entries.
     */
    public Boolean saveLocalInfo(String key, String info) {
        if (key == null || key.equals("") || info == null || info.equals("")) {
            LogUtil.LogE(TAG + " saveinfo is empty !");
            return Boolean.valueOf(false);
        }
        Editor editor = mAccountInfo.edit();
        editor.remove(key);
        editor.putString(key, info);
        editor.commit();
        return Boolean.valueOf(true);
    }
}
