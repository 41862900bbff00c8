package com.fennolor.sdk.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for the SDK's requests: the platform's default certificate and host name checks.
 */
public class ZLSSLSocketUtil {

    public static HostnameVerifier getDefaultHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory getDefaultSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
