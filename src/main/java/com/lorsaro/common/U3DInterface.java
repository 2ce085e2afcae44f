package com.lorsaro.common;

import com.unity3d.player.UnityPlayer;

/**
 * Bridge to the game: each message goes to one game object, the type naming its method.
 */
public class U3DInterface {
    public static final String GAME_OBJECT = "SDKManager";

    public static void SendMessage(String type, String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, type, data);
    }
}
