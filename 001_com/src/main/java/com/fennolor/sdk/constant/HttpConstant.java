package com.fennolor.sdk.constant;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Server settings from FennoLorSDK.init: app id, app key (the server's RSA public key) and the
 * server address list; requests go to the current address, and a failed signature request moves
 * on to the next one.
 */
public class HttpConstant {

    private static boolean inited = false;
    private static String zlAppId = "";
    private static String appKey = "";
    private static ArrayList<String> svrUrls = new ArrayList<>();
    private static int svrIndex = 0;
    private static String agreementUrl = "";

    /** statsSvrUrl is taken as the game passes it; no request of the SDK goes there. */
    public static void init(Hashtable<String, String> params, ArrayList<String> svrUrl, ArrayList<String> statsSvrUrl) {
        zlAppId = params.get("zl_appId");
        appKey = params.get("app_key");
        svrUrls = new ArrayList<>(svrUrl);
        svrIndex = 0;
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }

    public static String getZlAppId() {
        return zlAppId;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The current server address without a trailing "/"; "" before init.
     */
    public static String getZlSvrUrl() {
        if (svrUrls.isEmpty()) {
            return "";
        }
        String url = svrUrls.get(svrIndex);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Host and port of the current server address, for the Host header.
     */
    public static String getZlSvrHost() {
        try {
            return new URI(getZlSvrUrl()).getRawAuthority();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getZlSvrIndex() {
        return svrIndex;
    }

    /**
     * Moves to the next server address; false when the list has no further one.
     */
    public static boolean changeNextUrl() {
        if (svrIndex + 1 < svrUrls.size()) {
            svrIndex++;
            return true;
        }
        return false;
    }

    public static void setAgreementUrl(String url) {
        agreementUrl = url == null ? "" : url;
    }

    public static String getAgreementUrl() {
        return agreementUrl;
    }
}
