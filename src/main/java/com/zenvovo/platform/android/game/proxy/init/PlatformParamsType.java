package com.zenvovo.platform.android.game.proxy.init;

/**
 * The platform values the game asks for through ZenvovoGameSdkProxy.GetPlatformParams.
 */
public enum PlatformParamsType {
    ClientId,
    PlatformID,
    PlatformType
}
