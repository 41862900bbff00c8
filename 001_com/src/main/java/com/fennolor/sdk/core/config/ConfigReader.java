package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the channel config asset, a JSON object with the parts "init", "login" and "pay", and
 * hands each part to the channel's reader. The UniSDK app id ("appId" in "init") is common to
 * every channel and kept in the init params even when the channel's reader does not copy it.
 */
public abstract class ConfigReader {
    public static final String CHANNEL_CONFIG = "unisdk_channel.config";

    private final Context context;
    private Map<String, Param> initParams = new HashMap<>();
    private Map<String, Param> loginParams = new HashMap<>();
    private Map<String, Param> payParams = new HashMap<>();

    public ConfigReader(Context ctx) {
        this.context = ctx;
    }

    public void read() throws IOException, JSONException {
        JSONObject config = new JSONObject(readAsset(context, CHANNEL_CONFIG));
        JSONObject init = config.getJSONObject("init");
        initParams = readChannelInitParams(init);
        if (init.has("appId") && !initParams.containsKey("appId")) {
            initParams.put("appId", new Param("appId", init.getString("appId"), true));
        }
        loginParams = readChannelLoginParams(part(config, "login"));
        payParams = readChannelPayParams(part(config, "pay"));
    }

    /** An optional part of the config; empty when absent. */
    private static JSONObject part(JSONObject config, String name) {
        JSONObject part = config.optJSONObject(name);
        return part == null ? new JSONObject() : part;
    }

    /** The text of an asset (UTF-8). */
    public static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public Map<String, Param> getInitParams() {
        return initParams;
    }

    public Map<String, Param> getLoginParams() {
        return loginParams;
    }

    public Map<String, Param> getPayParams() {
        return payParams;
    }

    protected abstract Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException;
}
