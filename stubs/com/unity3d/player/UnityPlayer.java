/*
 * Stand-in for Unity's UnityPlayer (the engine is not part of this plug-in): it keeps the current
 * activity and logs each message sent to a Unity object under the tag "Unity" as
 * "object.method(text)", where the engine would deliver it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
