/*
 * Stand-in for Unity's UnityPlayer (the engine is not part of this plug-in): it keeps the current
 * activity and, where the engine would deliver a message to a Unity object, prints it as one line
 * "object.method(text)" and logs it under the tag "Unity", where the example and the tests read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("Unity receives " + line);
        Log.i("Unity", line);
    }
}
