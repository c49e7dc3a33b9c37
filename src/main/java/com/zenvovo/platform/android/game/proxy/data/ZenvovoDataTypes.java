package com.zenvovo.platform.android.game.proxy.data;

/**
 * What a role report is about.
 */
public enum ZenvovoDataTypes {
    DATA_CREATE_ROLE,
    DATA_ROLE_LEVELUP,
    DATA_SERVER_ROLE_INFO
}
