// Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt): the activity the engine runs
// in, and UnitySendMessage printing object.method(message) to standard output for the host to see.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + "(" + message + ")");
    }
}
