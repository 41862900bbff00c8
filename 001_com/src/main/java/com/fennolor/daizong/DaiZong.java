package com.fennolor.daizong;

import android.app.Activity;

import com.fennolor.ZLUtility.ZLUtility;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's glue on the Java side: it keeps the game activity, starts the ZL utility bridge
 * (ZLUtility.currentZLUtility) for it, and tells the game when the SDK's device id changed.
 */
public class DaiZong {
    /** The Unity object that receives DaiZong's messages. */
    public static final String UNITY_OBJECT = "DaiZong";

    private static Activity activity;

    public static void setActivity(Activity activity) {
        DaiZong.activity = activity;
    }

    public static void initZLSDK() {
        new ZLUtility(activity);
    }

    /** Called by the channel SDK (by reflection) when the saved device id differs from the current one. */
    public static void reSetDeviceId(String curDeviceId, String cacheDeviceId) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("curDeviceId", curDeviceId);
            msg.put("cacheDeviceId", cacheDeviceId);
        } catch (JSONException e) {
            return;
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "reSetDeviceId", msg.toString());
    }
}
