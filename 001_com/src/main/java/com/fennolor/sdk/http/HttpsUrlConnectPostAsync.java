/*
 * Sends a form POST from doInBackground to the url as given, with 6-second timeouts, redirects
 * disabled and the socket factory and hostname verifier from ZLSSLSocketUtil. httpParams are
 * written as an x-www-form-urlencoded body, and a 200 response is read through the base class's
 * getResponse. Results go into the inherited stateCode and resultStr fields. The finally block
 * reports the url and a 0/1 state to FennoLorSDK's common listener when one is registered.
 */
package com.fennolor.sdk.http;

import android.text.TextUtils;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectPostAsync extends HttpsUrlConnectBaseAsync {

	protected static String HTTPS_METHOD = "POST";
    private final static String TAG = "HttpsUrlConnectPostAsync";

	protected HttpsUrlConnectPostAsync(String url, Hashtable<String, String> params,
			HttpResponseListener listener) {
		super(url, params, listener);
	}


	@Override
	protected Object doInBackground(Object[] params) {
		httpsURLConnection = null;

		// 处理 POST 的请求参数
		try {

			URL connectUrl = new URL(this.url);

			// 访问网络
			httpsURLConnection = (HttpsURLConnection) connectUrl
					.openConnection();

			httpsURLConnection.setConnectTimeout(6000);
			httpsURLConnection.setReadTimeout(6000);

			// method
			httpsURLConnection.setRequestMethod("POST");
			// With redirects off, a 3xx reply is not followed and ends in the generic exception
			// branch below.
			httpsURLConnection.setInstanceFollowRedirects(false);

			// head pragem
			httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			httpsURLConnection.setDoInput(true);
			// Output must be enabled before getOutputStream is called, because the parameters
			// travel in the body rather than the query string.
			httpsURLConnection.setDoOutput(true);
			httpsURLConnection.setDefaultUseCaches(false);
			httpsURLConnection.setUseCaches(false);

			// 验证服务器证书（ssl）
			httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());

			// 设置发送请求的参数信息
			JSONObject jsonParams = new JSONObject();

			for (Map.Entry<String, String> entry : httpParams.entrySet()) {
				String keyStr = entry.getKey();
				String valueStr = entry.getValue();

				if (null != keyStr && !TextUtils.isEmpty(keyStr)) {

					if (valueStr == null) {
						valueStr = "";
					}
					jsonParams.put(keyStr, valueStr);
				}
			}

			StringBuffer strBuff = new StringBuffer("");

			// Uses the same encoding as a query string: keys are written as they are, values are
			// URL-encoded as UTF-8 and null values are left empty; e.g. a="x y", b=null becomes
			// a=x+y&b=.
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

			// 去掉末尾多余的 "&"
			String sendStr = strBuff.length() > 0 ? strBuff.deleteCharAt(strBuff.length() - 1).toString() : "";
			// Because of the length check above, an empty table yields an empty body instead of
			// calling deleteCharAt(-1). The stream is flushed and closed before the response code
			// is read, so the full body is written first.
			DataOutputStream dos = new DataOutputStream(httpsURLConnection.getOutputStream());
			dos.writeBytes(sendStr);
			dos.flush();
			dos.close();

			// Only a 200 with a successful getResponse clears stateCode; 408 and 504 map to the
			// timeout key and any other code to the exception key.
			if (httpsURLConnection.getResponseCode() == 200) {
				LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync"+ " url=" + connectUrl + " getResponseCode:200");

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
				LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync"+ " url=" + connectUrl + " getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = "info_msg_network_timeout";
			} else{
				LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync"+ " url=" + connectUrl + " getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = "info_msg_network_exception";
			}
		} catch (Exception e) {
            // Every exception, from a malformed url to a failed write or read, is recorded as a
            // timeout and empties resultStr; params in the log is the doInBackground argument
            // array, not httpParams.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            LogUtil.LogE(TAG + "HttpsUrlConnectPostAsyncException"+ " url=" + this.url + ",params="+ params);
			e.printStackTrace();
            stateCode = "info_msg_network_timeout"; // 连接超时

			resultStr = "";
		} finally {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("url",url);

				// State 1 marks either failure key set above, and state 0 covers everything else;
				// nothing is sent while getCommonLinstener returns null.
				if (stateCode == "info_msg_network_exception"
						|| stateCode == "info_msg_network_timeout"
						) {
					if(FennoLorSDK.getCommonLinstener() != null) jsonObject.put("state","1");
				} else {
					if(FennoLorSDK.getCommonLinstener() != null) jsonObject.put("state", "0");
				}

                if(FennoLorSDK.getCommonLinstener() != null) FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE("send http connect state eeror!");
			}
		}
		// The return value is always null; callers read the outcome from stateCode and resultStr.
		return null;
	}
}
