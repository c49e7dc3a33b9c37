/*
 * Stand-in for Unity's host activity (com.unity3d.player, which no registry serves): onCreate is where the
 * player (and with it the game's native code) would load; here it only puts the stand-in player view on screen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
