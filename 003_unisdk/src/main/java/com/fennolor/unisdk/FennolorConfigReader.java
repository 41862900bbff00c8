/*
 * Converts JSON parameter blocks into maps of Param objects for the channel init, login and pay
 * hooks of ConfigReader. Init reads two fixed keys and also copies them into static fields, while
 * login and pay copy every key of their block.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FennolorConfigReader extends ConfigReader {

    /**
     * Set only as a side effect of readChannelInitParams, so both fields stay null until it runs
     * and are overwritten on each later call.
     */
    public static String CHANNEL_TYPE;
    public static String CHANNEL_ID;

    public FennolorConfigReader(Context context) {
        super(context);
    }

    @Override
    protected Map<String, Param> readChannelInitParams(JSONObject _paramInfo) throws JSONException {
        Map<String, Param> params = new HashMap<>();
        // getString throws JSONException when the key is absent, so a block without channelType or
        // channelId produces no map.
        CHANNEL_TYPE = _paramInfo.getString("channelType");
        params.put("channelType", new Param("channelType", CHANNEL_TYPE, true));

        CHANNEL_ID = _paramInfo.getString("channelId");
        params.put("channelId", new Param("channelId", CHANNEL_ID, true));

        return params;
    }

    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject _paramInfo) throws JSONException {
        Map<String, Param> params = new HashMap<>();
        // Each key becomes a Param named by that key, and an empty object gives an empty map.
        Iterator<String> param_iter = _paramInfo.keys();
        while (param_iter.hasNext()) {
            String param = param_iter.next();
            params.put(param, new Param(param, _paramInfo.getString(param), true));
        }
        return params;
    }

    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject _paramInfo) throws JSONException {
        Map<String, Param> params = new HashMap<>();
        // Same copying loop as the login params, so both hooks treat their blocks alike.
        Iterator<String> param_iter = _paramInfo.keys();
        while (param_iter.hasNext()) {
            String param = param_iter.next();
            params.put(param, new Param(param, _paramInfo.getString(param), true));
        }
        return params;
    }
}
