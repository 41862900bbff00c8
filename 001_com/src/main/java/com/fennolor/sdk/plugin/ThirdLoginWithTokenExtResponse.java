/*
 * Handles the server reply to a third-party token login. A JSON body whose rescode is "0" becomes
 * a login-info map, which is saved through FennoLorSDK's account info, marked as logged in and
 * passed to the callback's onSuccess. Any other reply, a parsing error or a transport error
 * reaches onFail with state "-1".
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginWithTokenExtResponse implements HttpResponseListener {
	protected Activity mContext = null;
	protected ZLThirdLoginWithTokenExtCallBack mZLThirdLoginWithTokenExtCallBack;

	public ThirdLoginWithTokenExtResponse(Activity context, ZLThirdLoginWithTokenExtCallBack callback) {
		mContext = context;
		mZLThirdLoginWithTokenExtCallBack = callback;
	}

	@Override
	public void onResponse(String result) {
		LogUtil.LogD("ThirdLoginWithTokenExtResponse = " + result);

		try {
			// Parsing and the usertype conversion below both sit inside the try, so malformed JSON
			// or a non-numeric usertype ends in onFail carrying the raw reply.
			Map<String, String> map = JSONUtil.getStringMap(result);
			String rescode = map.get("rescode");
			
			if (rescode != null && !"".equals(rescode) && rescode.equals("0")) {
				String userType = StringUtil.formatString(map.get("usertype"));

				HashMap<String, String> loginInfo = new HashMap<String, String>();
				loginInfo.put("token", StringUtil.formatString(map.get("token")));
				// The server's openid is stored as userid, while the server's own userid is kept
				// separately as uni_userid.
				loginInfo.put("userid", StringUtil.formatString(map.get("openid")));
				loginInfo.put("usertype", userType);
				loginInfo.put("showname", StringUtil.formatString(map.get("showname")));
				loginInfo.put("showtype", StringUtil.formatString(map.get("showtype")));
				loginInfo.put("uni_userid", StringUtil.formatString(map.get("userid")));
				if(map.containsKey("userData")) {
					loginInfo.put("userData", StringUtil.formatString(map.get("userData")));
				}

				// 账号信息写入本地
				int type = Integer.parseInt(userType);
				// The account is saved and the logged-in flag set before onSuccess runs, so the
				// callback already sees the stored account.
				FennoLorSDK.getAccountInfo().saveAccountInfo(type, loginInfo);
				FennoLorSDK.getAccountInfo().setIsLogined(true);

				// 登陆成功回调
				mZLThirdLoginWithTokenExtCallBack.onSuccess(loginInfo);

			} else {
				// 登陆失败回调
				HashMap<String, String> loginInfo = new HashMap<String, String>();
				loginInfo.put("state", "-1");
				loginInfo.put("msg", result);
				mZLThirdLoginWithTokenExtCallBack.onFail(loginInfo);
			}
		} catch (Exception e) {
			// 登陆失败回调
			LogUtil.LogD("ThirdLoginWithTokenExtResponse error " + e.getMessage());
			e.printStackTrace();
			HashMap<String, String> loginInfo = new HashMap<String, String>();
			loginInfo.put("state", "-1");
			loginInfo.put("msg", result);
			mZLThirdLoginWithTokenExtCallBack.onFail(loginInfo);
		}
	}

	@Override
	public void onError(String errorCode) {
		LogUtil.LogD("ThirdLoginWithTokenExtResponse onError errorCode = " + errorCode);
		HashMap<String, String> loginInfo = new HashMap<String, String>();
		loginInfo.put("state", "-1");
		// A transport error has no body, so msg carries the error code text instead of a reply.
		loginInfo.put("msg", "ThirdLoginWithTokenExtResponse onError errorCode = " + errorCode);
		mZLThirdLoginWithTokenExtCallBack.onFail(loginInfo);
	}
}
