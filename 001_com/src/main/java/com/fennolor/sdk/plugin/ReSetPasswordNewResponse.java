/*
 * Handles the reply to a password-reset request, keyed on "retcode" rather than "rescode". On "0"
 * from a ZLSDKActivity it finishes the SDK activities, shows a success toast and, when
 * checkCurContext passes, opens ZLSDKBindFennolorAccountActivity on the current context. Other
 * codes pass through checkErrorType and then an error dialog built by GetErrorDesc.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

/**
 * Description : 忘记密码返回结果
 */

public class ReSetPasswordNewResponse implements HttpResponseListener
{
    protected Activity mContext;
    protected String username;
    protected String password;

    public ReSetPasswordNewResponse(Activity context, String username, String password)
    {
        this.password = password;
        this.username = username;
        mContext = context;
    }

    @Override
    public void onResponse(String response)
    {
        LogUtil.LogD("ReSetPasswordResponse=" + response);
        Map<String, String> response_map = JSONUtil.getStringMap(response);
        // Closed before the code check so the loading dialog ends whatever the reply holds.
        FennoLorSDK.closeDailog();
        String retcode = response_map.get("retcode");
        if (retcode != null && !"".equals(retcode))
        {
            if (retcode.equals("0"))
            {

                try
                {
                    // A success from any caller other than a ZLSDKActivity changes nothing visible
                    // beyond closing the dialog.
                    if (mContext instanceof ZLSDKActivity)
                    {
                        ((ZLSDKActivity) mContext).finishAll();
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_change_succeed"));
                        if(!FennoLorSDK.checkCurContext()){
                            return;
                        }
                        // Built on getCurContext rather than mContext, on which finishAll has just
                        // been called.
                        Intent intent = new Intent(FennoLorSDK.getCurContext(), ZLSDKBindFennolorAccountActivity.class);
                        FennoLorSDK.getCurContext().startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }
            }
            else
            {
                // A true result means the code is handled elsewhere and no dialog is shown here.
                if (FennoLorSDK.checkErrorType(retcode))
                {
                    return;
                }

                String errmsg = "";
                // errmsg stays "" when "errormsg" is absent, and GetErrorDesc then gets only the
                // code.
                if (response_map.containsKey("errormsg"))
                {
                    errmsg = response_map.get("errormsg").toString();
                }
                FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errmsg), "", null);
                LogUtil.LogD("ReSetPasswordNewResponse error: " + retcode);
            }
        }
    }

    @Override
    public void onError(String errorCode)
    {
        // The error code serves as the resource key for the dialog text.
        String text = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDailogError(mContext, text, "", null);
    }
}
