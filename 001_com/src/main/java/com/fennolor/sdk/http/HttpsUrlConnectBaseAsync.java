package com.fennolor.sdk.http;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

/**
 * One HTTPS request on a background thread. Subclasses fill stateCode ("" on success) and
 * resultStr in doInBackground; the listener hears of it on the main thread afterwards.
 */
@SuppressWarnings({"rawtypes", "deprecation"})
public abstract class HttpsUrlConnectBaseAsync extends AsyncTask {

    protected String url;
    protected Hashtable<String, String> httpParams;
    protected HttpsURLConnection httpsURLConnection = null;
    protected String stateCode = "";
    protected String resultStr = "";
    protected HttpResponseListener listener;

    protected HttpsUrlConnectBaseAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
        this.url = url;
        this.httpParams = params == null ? new Hashtable<String, String>() : params;
        this.listener = listener;
    }

    /**
     * Reads the whole body as UTF-8 into out; false when reading fails.
     */
    protected boolean getResponse(InputStream in, StringBuffer out) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                out.append(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }
        if (stateCode == null || stateCode.isEmpty()) {
            listener.onResponse(resultStr);
        } else {
            listener.onError(stateCode);
        }
    }
}
