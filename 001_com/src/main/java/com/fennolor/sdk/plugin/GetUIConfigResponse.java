/*
 * Parses the UI-config reply keyed on "retcode" and, on "0", writes a merged hide list into the
 * ZLUIConfig singleton, the only state it changes. The merge starts from the server's "thirdplats"
 * JSON array, appends each getSdkCheckHidePlatformList entry not yet present, then adds
 * PLATFORM_GP when getIsNeedShowGooglePlay is false. Other codes go to checkErrorType first and
 * otherwise become an error dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * Description : 获取界面配置结果
 * Handles the UI-config reply: on retcode "0" it builds the list of platforms to hide.
 */

public class GetUIConfigResponse implements HttpResponseListener
{
    private final static String TAG = "GetUIConfigResponse ";

    protected Activity mContext;

    public GetUIConfigResponse(Activity context)
    {
        mContext = context;
    }

    @Override
    public void onResponse(String response)
    {
        LogUtil.LogD("GetUIConfigResponse=" + response);
        Map<String, String> response_map = JSONUtil.getStringMap(response);
        // The loading dialog closes before retcode is checked, so it closes even when retcode is
        // missing or empty.
        FennoLorSDK.closeDailog();
        String retcode = response_map.get("retcode");
        // A missing or empty retcode falls through with no dialog, log line or config change.
        if (retcode != null && !"".equals(retcode))
        {
            if ( retcode.equals("0"))
            {
                try
                {
                    String thirdPlats = response_map.get("thirdplats");
                    ArrayList<String> hidePlatformList = new ArrayList<>();
                    // An empty or missing thirdplats stores an empty list at once; the merge below
                    // still runs and replaces it.
                    if(null == thirdPlats || thirdPlats.isEmpty()){
                        ZLUIConfig.getInstance().setHidePlatformList(new ArrayList<String>());
                    }else{
                        // A value that is not a JSON array throws, and the catch leaves the stored
                        // hide list as it was.
                        JSONArray jsonArray = new JSONArray(thirdPlats);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            hidePlatformList.add(jsonArray.getString(i));
                        }
                    }

                    // Duplicates are skipped, so thirdplats ["a","b"] with an SDK list of
                    // ["b","c"] gives ["a","b","c"] in that order.
                    for (String platform : ZLUIConfig.getInstance().getSdkCheckHidePlatformList()) {
                        if (!hidePlatformList.contains(platform)) {
                            hidePlatformList.add(platform);
                        }
                    }

                    if(!FennoLorSDK.getIsNeedShowGooglePlay() && !hidePlatformList.contains(ThirdSDKUtils.PLATFORM_GP)){
                        hidePlatformList.add(ThirdSDKUtils.PLATFORM_GP);
                    }

                    ZLUIConfig.getInstance().setHidePlatformList(hidePlatformList);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else
            {
                // A true result means the code is handled elsewhere, so no dialog is shown here.
                if (FennoLorSDK.checkErrorType(retcode))
                {
                    // 已由通用错误处理
                }
                else
                {
                    String errmsg = "";
                    if (response_map.containsKey("errormsg"))
                    {
                        errmsg = response_map.get("errormsg").toString();
                    }
                    FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errmsg), "", null);

                    LogUtil.LogD(TAG + "error: " + retcode);
                }
            }
        }
    }

    @Override
    public void onError(String errorCode)
    {
        FennoLorSDK.closeDailog();
        // Only closes the dialog and logs; no error dialog is shown.
        LogUtil.LogD(TAG + "onError:" + errorCode);
    }
}
