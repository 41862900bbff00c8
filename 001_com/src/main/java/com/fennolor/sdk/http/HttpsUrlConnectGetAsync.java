/*
 * Sends a GET request from doInBackground: httpParams become a URL-encoded query, and the HTTPS
 * connection gets a fixed Host header, 6-second timeouts and the socket factory and hostname
 * verifier from ZLSSLSocketUtil. The base class's getResponse reads the body. The outcome goes
 * into the inherited fields: an empty stateCode with resultStr set on success, or a failure key
 * otherwise. The finally block reports the url and a 0/1 state to FennoLorSDK's common listener
 * when one is registered.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectGetAsync extends HttpsUrlConnectBaseAsync {

	protected static String HTTPS_METHOD = "GET";

	private final static String TAG = "HttpsUrlConnectGetAsync";

	protected HttpsUrlConnectGetAsync(String url, Hashtable<String, String> params,
			HttpResponseListener listener) {
		super(url, params, listener);
	}

	/**
	 * Joins key=value pairs with &, encoding only the values as UTF-8 form data and writing null
	 * values as empty; e.g. a="x y", b=null gives a=x+y&b=, in Hashtable iteration order. The
	 * early return on an empty table avoids deleteCharAt(-1).
	 */
	private String formatParams() throws UnsupportedEncodingException {
		if (httpParams.isEmpty()) {
			return "";
		}

		StringBuffer strBuff = new StringBuffer("");

		for (Map.Entry<String, String> entry : httpParams.entrySet()) {
			strBuff.append(entry.getKey());
			strBuff.append("=");

			String value = entry.getValue();

			if (null != value) {
				strBuff.append(URLEncoder.encode(value, "UTF-8"));
				strBuff.append("&");
			} else {
				strBuff.append("");
				strBuff.append("&");
			}
		}

		return strBuff.deleteCharAt(strBuff.length() - 1).toString();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		httpsURLConnection = null;

		try {
			// The query is appended only when there is at least one parameter, so an empty table
			// requests the bare url.
			String fullUrl = httpParams.isEmpty()?this.url:this.url+"?"+this.formatParams();
			URL connectUrl = new URL(fullUrl);

			// 访问网络
			httpsURLConnection = (HttpsURLConnection) connectUrl
					.openConnection();

			// 允许设置受限请求头（如 Host）
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");

			// IMPORTANT! must set host to main domain
			httpsURLConnection.setRequestProperty("Host", HttpConstant.getZlSvrHost());

			// Both limits are 6000 ms; when either expires, the exception reaches the catch below,
			// which records a timeout.
			httpsURLConnection.setConnectTimeout(6000);
			httpsURLConnection.setReadTimeout(6000);

			// method
			httpsURLConnection.setRequestMethod(HTTPS_METHOD);

			// head pragem
			httpsURLConnection.setRequestProperty("Accpet",
					"application/json");
			httpsURLConnection
					.setRequestProperty("Charset","utf-8");

			// GET sends no body, so only input is enabled.
			httpsURLConnection.setDoOutput(false);
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.setDefaultUseCaches(false);
			httpsURLConnection.setUseCaches(false);

			// 验证服务器证书（ssl）
			httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil
					.getDefaultHostnameVerifier());
			httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil
					.getDefaultSslSocketFactory());

			// 建立连接
			httpsURLConnection.connect();

			// Only 200 can succeed, and even then a false from getResponse turns it into the
			// exception key.
			if (httpsURLConnection.getResponseCode() == 200) {
				LogUtil.LogE(TAG + "HttpsUrlConnectGetAsync"+ " url=" + connectUrl + " getResponseCode:200");

				StringBuffer responseBuff = new StringBuffer("");
				if (super.getResponse(httpsURLConnection.getInputStream(),
						responseBuff)) {
					stateCode = "";
					resultStr = responseBuff.toString();
				} else {
					httpsURLConnection.disconnect();
					stateCode = "info_msg_network_exception";
				}
			} else if (httpsURLConnection.getResponseCode() == 408||httpsURLConnection.getResponseCode()==504) {
				// 408 and 504 map to the timeout key; every other code maps to the exception key.
				LogUtil.LogE(TAG + "HttpsUrlConnectGetAsync"+ " url=" + connectUrl + " getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = "info_msg_network_timeout";
			} else{
				LogUtil.LogE(TAG + "HttpsUrlConnectGetAsync"+ " url=" + connectUrl + " getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = "info_msg_network_exception";
			}
		} catch (Exception e) {
			// Any exception, such as a malformed url or a failed read, is recorded as a timeout
			// and clears resultStr; params in the log is the doInBackground argument array, not
			// httpParams.
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			LogUtil.LogE(TAG + "HttpsUrlConnectGetAsyncException"+ " url=" + this.url + ",params="
					+ params);

			e.printStackTrace();
            stateCode = "info_msg_network_timeout"; // 连接超时

			resultStr = "";
		} finally {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("url", url);

				// State 1 marks either failure key set above, and 0 covers everything else;
				// nothing is sent while getCommonLinstener returns null.
				if (stateCode == "info_msg_network_exception"
						|| stateCode == "info_msg_network_timeout"
						) {
					if(FennoLorSDK.getCommonLinstener() != null) jsonObject.put("state", "1");
				} else {
					if(FennoLorSDK.getCommonLinstener() != null) jsonObject.put("state", "0");
				}

                if(FennoLorSDK.getCommonLinstener() != null) FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE("send http connect state eeror!");
			}
		}
		// The caller gets the outcome from stateCode and resultStr; the return value is always
		// null.
		return null;
	}
}
