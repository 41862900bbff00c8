package com.fennolor.utilities;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Runs after the Unity activity is created: the Java side that native code and ZLUtility's
 * static calls reach (UnityPlayer.currentActivity) is pointed at the created activity.
 */
public class UnityJniPatch {
    public static void afterUnityActivityOnCreate(Activity activity) {
        UnityPlayer.currentActivity = activity;
    }
}
