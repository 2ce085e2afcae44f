// Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which no registry serves and
// which is not rebuilt here. It holds only what this project calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's running activity; UnityPlayerActivity sets it in onCreate. */
    public static Activity currentActivity;

    /**
     * In Unity this delivers the message to the game object's script. Here it is written to the
     * Android log under tag "Unity", so a run or a test sees what the game receives.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
