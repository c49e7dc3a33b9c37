package com.dravalix.xiyou;

import com.zenvovo.platform.android.game.proxy.pay.ZenvovoRoleInfo;

/**
 * The game's current role, with what the game sets beside the channel's role values.
 */
public class MyRoleInfo extends ZenvovoRoleInfo {
    public String userID = "";
    public String profession = "";
    public long createRoleTime;
    public String gameUnion = "";
    public String gameUnionID = "";
    public long battleValue;
    public long upgrade_time;
}
