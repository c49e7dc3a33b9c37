/*
 * Answers an exit request with one of two outcomes: the game's exit or the channel's exit.
 */
package com.zenvovo.platform.android.game.proxy.exit;

public interface IZenvovoExitCallBack {
    void onGameExit();

    void onChannelExit();
}
