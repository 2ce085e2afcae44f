// Stand-in for Unity's engine class com.unity3d.player.UnityPlayerActivity, which no registry
// serves and which is not rebuilt here. It starts no engine; it only makes itself the game's
// current activity, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
