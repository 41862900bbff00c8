/*
 * Runs a channel SDK in a fixed order. init comes first, since it stores the activity and the
 * result callback; it then reads the channel config into three maps and calls initImpl. The
 * subclass reports back through initSucceed or initFailed, and in the same way through the login
 * and pay report methods after doLoginImpl and doPayImpl. Every report goes through
 * extCallBackAction to the stored callback, so before init a report is only logged. Lifecycle
 * hooks are empty defaults that channels may override, and customAction answers four fixed names.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a channel SDK. It reads the channel config, runs the channel's init, login, pay and
 * logout, keeps the logged-in account and reports every result to the game through the result
 * callback given to {@link #init}: "onInit", "onLogin", "onLogout" and "onPay" with "result"
 * ("0" success, "1" failure, "2" pay cancelled) and "msg", plus the channel's own
 * {@link #extCallBackAction} messages.
 */
public abstract class SDKBase implements SDKInterface {
    private static final String TAG = "SDKBase";

    /** The logged-in account as the channel decorates it. */
    public static class Account {
        /**
         * Empty until the channel sets them, so a fresh account reports empty strings on login.
         */
        private String token = "";
        private String userId = "";

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    private Activity activity;
    private CustomActionCallBack resultCallBack;
    /**
     * Set only by initSucceed, so after a failed init the next init call reads the config again.
     */
    private boolean inited = false;
    /**
     * Kept so that a repeated init can report the same message as the first success.
     */
    private String initMsg = "";
    /**
     * Replaced by a fresh empty account on every logout.
     */
    private Account account = new Account();
    private Map<String, Param> initConfig = new HashMap<>();
    private Map<String, Param> loginConfig = new HashMap<>();
    private Map<String, Param> payConfig = new HashMap<>();

    public abstract String getChannelName();

    protected abstract String getVersion();

    public abstract String getChannelAppid();

    public abstract int getChannelId();

    public abstract String getPayInfo(String payInfo);

    protected abstract ConfigReader getConfigReader();

    protected abstract void initImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    protected abstract void doLoginImpl();

    protected abstract void doLogoutImpl();

    /** Reads the channel config and runs the channel's init; a second call repeats the result. */
    public void init(Activity activity, CustomActionCallBack resultCallBack) {
        // Stored before the inited check, so a repeated init still rebinds the activity and the
        // callback used for later reports.
        this.activity = activity;
        this.resultCallBack = resultCallBack;
        // For example, a second init after success reports onInit with result "0" and the first
        // message, without running initImpl again.
        if (inited) {
            report("onInit", "0", initMsg);
            return;
        }
        try {
            ConfigReader reader = getConfigReader();
            reader.read();
            initConfig = reader.getInitParams();
            loginConfig = reader.getLoginParams();
            payConfig = reader.getPayParams();
        } catch (Exception e) {
            LogUtil.e(TAG, "channel config error: " + e);
            initFailed("channel config error: " + e.getMessage());
            return;
        }
        LogUtil.i(TAG, getChannelName() + " " + getVersion() + " init " + initConfig.values());
        // The base class never reports success itself; onInit arrives only when the channel calls
        // initSucceed or initFailed.
        initImpl();
    }

    public void login() {
        doLoginImpl();
    }

    public void logout() {
        doLogoutImpl();
        // The account is cleared and onLogout is reported with result "0" once doLogoutImpl
        // returns, whatever that did.
        account = new Account();
        report("onLogout", "0", "");
    }

    public void pay(OrderParams orderParams) {
        LogUtil.i(TAG, "pay " + orderParams);
        doPayImpl(orderParams);
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isInit() {
        return inited;
    }

    /**
     * Raw maps from the config, keyed by parameter name; they are empty until init has read the
     * config.
     */
    public Map getInitConfig() {
        return initConfig;
    }

    public Map getLoginConfig() {
        return loginConfig;
    }

    public Map getPayConfig() {
        return payConfig;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * The only place that marks init as done; the message is saved for repeated init calls.
     */
    public void initSucceed(String msg) {
        inited = true;
        initMsg = msg;
        report("onInit", "0", msg);
    }

    /**
     * Leaves inited false, so init can be tried again.
     */
    public void initFailed(String msg) {
        report("onInit", "1", msg);
    }

    /**
     * Reads userId and token from the account, so the channel must fill the account before calling
     * this. The result is sent as onLogin with keys result "0", msg, userId and token.
     */
    public void loginSucceed(String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", "0");
        params.put("msg", msg);
        params.put("userId", account.getUserId());
        params.put("token", account.getToken());
        extCallBackAction("onLogin", params);
    }

    /**
     * Unlike success, the failure message carries only result and msg.
     */
    public void loginFailed(String msg) {
        report("onLogin", "1", msg);
    }

    public void paySucceed(String msg) {
        report("onPay", "0", msg);
    }

    public void payFailed(String msg) {
        report("onPay", "1", msg);
    }

    /**
     * Result "2" lets the game tell a cancelled payment from a failed one ("1").
     */
    public void payCancelled(String msg) {
        report("onPay", "2", msg);
    }

    private void report(String action, String result, String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", result);
        params.put("msg", msg);
        extCallBackAction(action, params);
    }

    /** Sends one message to the game. */
    public void extCallBackAction(String action, HashMap<String, String> params) {
        LogUtil.i(TAG, action + " " + params);
        // The callback is null before init, and the message is then only logged.
        if (resultCallBack != null) {
            resultCallBack.onAction(action, params);
        }
    }

    /**
     * The default only logs; the given callBack is never called.
     */
    public void submitUserInfo(UserInfoType dataType, UserInfo data, CompleteCallBack callBack) {
        LogUtil.i(TAG, "submitUserInfo " + dataType + " " + data);
    }

    /**
     * Returning false leaves the key event unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, CompleteCallBack callBack) {
        return false;
    }

    public void onPause(CompleteCallBack callBack) {
    }

    public void onResume(CompleteCallBack callBack) {
    }

    public void onDestroy(CompleteCallBack callBack) {
    }

    public void onNewIntent(Intent intent, CompleteCallBack callBack) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, CompleteCallBack callBack) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, CompleteCallBack callBack) {
    }

    /** The names every channel answers; null for any other name. */
    public String customAction(String functionName, HashMap<String, String> params, CustomActionCallBack callBack) {
        if (functionName.equals("getChannelName")) {
            return getChannelName();
        } else if (functionName.equals("getVersion")) {
            return getVersion();
        } else if (functionName.equals("getChannelAppid")) {
            return getChannelAppid();
        } else if (functionName.equals("getPayInfo")) {
            // Passes the "payInfo" parameter, which is null when absent, to the channel's own
            // formatter.
            return getPayInfo(params.get("payInfo"));
        }
        // Channels can extend this by overriding the method; unknown names otherwise give null to
        // the caller.
        return null;
    }
}
