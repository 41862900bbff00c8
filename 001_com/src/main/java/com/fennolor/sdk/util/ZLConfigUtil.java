/*
 * Holds the process-wide log level and loads SDK settings from a JSON asset. loadConfig reads the
 * whole file, turns on the SDK's szn and standalone flags when their keys have non-empty values,
 * and sets the log level that LogUtil checks before it prints. The level is static, so it applies
 * before and after any instance from getInstance exists.
 */
package com.fennolor.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ZLConfigUtil {

    private static ZLConfigUtil mInstance;

    public static final String TAG = ZLConfigUtil.class.getSimpleName();
    private static final String PROVIDER_FILE = "fennolor/zlsdk.config";
    /**
     * Starts at 0, so LogUtil prints nothing until loadConfig or setShowLog raises it.
     */
    private static int showLog;

    public static ZLConfigUtil getInstance() {
        if (mInstance == null) {
            synchronized (ZLConfigUtil.class) {
                if (mInstance == null) {
                    mInstance = new ZLConfigUtil();
                }
            }
        }
        return mInstance;
    }

    public static int getShowLog() {
        return showLog;
    }

    /**
     * Example: with showLog 2, error (1) and debug (2) messages print, while info (3) does not.
     */
    public static boolean getCanShowLog(int needLevel) {
        return showLog >= needLevel;
    }

    public static void setShowLog(int iShowLog) {
        showLog = iShowLog;
    }

    /**
     * Keys are handled in order: szn, then standalone, then log. Any exception, such as a missing
     * asset, invalid JSON or a non-integer "log", is printed and skips the remaining keys, but
     * flags already set stay set.
     */
    public void loadConfig(Context context) {
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        if (context == null) {
            // Uses android.util.Log directly, so this message prints whatever the configured level
            // is.
            Log.e(TAG, "loadConfig context is null");
            return;
        }
        AssetManager am = context.getResources().getAssets();
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = am.open(PROVIDER_FILE);
            if (inputStream != null) {
                streamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(streamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                JSONObject jsonObject = new JSONObject(sb.toString());
                if (jsonObject.has("szn")) {
                    String szn = jsonObject.getString("szn");
                    // Any non-empty value turns the flag on, including text such as "false"; no
                    // key here ever turns a flag off.
                    if (szn != null && !TextUtils.isEmpty(szn)) {
                        FennoLorSDK.setSznFlag(true);
                    }
                }

                if (jsonObject.has("standalone")) {
                    String standalone = jsonObject.getString("standalone");
                    if (standalone != null && !TextUtils.isEmpty(standalone)) {
                        FennoLorSDK.setSDKStandAlone(true);
                    }
                }
                if (jsonObject.has("log")) {
                    String loglevel = jsonObject.getString("log");
                    if (loglevel != null && !TextUtils.isEmpty(loglevel)) {
                        ZLConfigUtil.setShowLog(Integer.parseInt(loglevel));
                        // Printed only when the level just set is at least 1.
                        LogUtil.LogE(TAG + " open LogUtil!");
                    }
                }
            } else {
                LogUtil.LogE(TAG + " loadConfig openfile error!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even after a failure and prints whatever text was read, provided the level is at
        // least 2.
        LogUtil.LogD(sb.toString());
    }
}
