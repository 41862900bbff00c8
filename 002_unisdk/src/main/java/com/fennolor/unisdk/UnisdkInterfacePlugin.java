package com.fennolor.unisdk;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Fennolor channel's functions beyond the adapter's own: the account logins of FennoLorSDK
 * ("start", "autoLogin", "quickStart", "guestQuickLogin"). The first of them starts FennoLorSDK's
 * server mode with the appId of the init config and the appKey and svrUrl of the login config (a
 * value given in the params wins); its login results go to the adapter's login listener, and on
 * to the game as "onLogin". Null for any other name.
 */
public class UnisdkInterfacePlugin {
    private static final List<String> LOGINS = Arrays.asList("start", "autoLogin", "quickStart", "guestQuickLogin");

    public static String onCustomAction(FennolorAboardSDK sdk, Map initConfig, Map loginConfig, Map payConfig, String functionName,
                                        HashMap<String, String> params, SDKInterface.CustomActionCallBack cb) {
        if (!LOGINS.contains(functionName)) {
            return null;
        }
        if (!HttpConstant.isInited()) {
            ArrayList<String> svrUrls = new ArrayList<>(Arrays.asList(value(params, loginConfig, "svrUrl")));
            FennoLorSDK.init(sdk.getActivity(), sdk.login_listener, value(params, initConfig, "appId"),
                    value(params, loginConfig, "appKey"), svrUrls, svrUrls);
        }
        if (functionName.equals("start")) {
            FennoLorSDK.start(sdk.getActivity());
        } else if (functionName.equals("autoLogin")) {
            FennoLorSDK.autoLogin();
        } else if (functionName.equals("quickStart")) {
            FennoLorSDK.quickStart(sdk.getActivity());
        } else {
            FennoLorSDK.guestQuickLogin(sdk.getActivity());
        }
        return "";
    }

    private static String value(HashMap<String, String> params, Map config, String key) {
        if (params != null && params.get(key) != null) {
            return params.get(key);
        }
        Param param = (Param) config.get(key);
        return param == null ? null : param.getStringValue();
    }
}
