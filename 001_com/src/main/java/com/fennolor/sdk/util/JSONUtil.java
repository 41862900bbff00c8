package com.fennolor.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flat string views of JSON text: nested objects and arrays come back as their JSON text.
 */
public class JSONUtil {

    /**
     * Empty map when the text is not a JSON object; a JSON null value gives "".
     */
    public static Map<String, String> getStringMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.get(key);
                map.put(key, value == JSONObject.NULL ? "" : value.toString());
            }
        } catch (Exception e) {
            LogUtil.LogE("JSONUtil getStringMap not a json object: " + json);
        }
        return map;
    }

    /**
     * Empty list when the text is not a JSON array.
     */
    public static List<String> getStringList(String json) {
        List<String> list = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i).toString());
            }
        } catch (Exception e) {
            LogUtil.LogE("JSONUtil getStringList not a json array: " + json);
        }
        return list;
    }

    /**
     * Null values are left out.
     */
    public static String toJsonString(Map<String, String> map) {
        try {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
            return obj.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonString(List<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s);
        }
        return array.toString();
    }
}
