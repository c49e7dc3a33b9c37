/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): a request to check the user's unfinished store orders.
 */
package com.efun.sdk.entrance.entity;

import com.efun.sdk.entrance.constant.EfunPayType;

public class EfunCheckPayOrdersEntity {
    public final EfunPayType payType;
    public final String userId;
    public final String serverCode;
    public final String roleId;
    public final String roleName;
    public final String roleLevel;

    public EfunCheckPayOrdersEntity(EfunPayType payType, String userId, String serverCode, String roleId,
                                    String roleName, String roleLevel) {
        this.payType = payType;
        this.userId = userId;
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }
}
