package com.velsavik.sdk.permissions;

import java.util.List;

/**
 * The answer to a permission request: what was granted (all of it or not), and what was denied
 * (quick: denied for good, only the settings screen can grant it now).
 */
public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean quick);
}
