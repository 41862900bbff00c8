package com.fennolor.sdk.http;

import java.util.Hashtable;

/**
 * Starts requests; call on the main thread, where the listener is also called back.
 */
public class HttpUtil {

    @SuppressWarnings("unchecked")
    public static void httpPostAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
        new HttpsUrlConnectPostAsync(url, params, listener).execute();
    }

    @SuppressWarnings("unchecked")
    public static void httpGetAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
        new HttpsUrlConnectGetAsync(url, params, listener).execute();
    }
}
