/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): a payment request.
 */
package com.efun.sdk.entrance.entity;

import com.efun.core.callback.EfunPayCallBack;
import com.efun.sdk.entrance.constant.EfunPayType;

public class EfunPayEntity {
    public final EfunPayType payType;
    public final String userId;
    public final String serverCode;
    public final String roleId;
    public final String roleName;
    public final String roleLevel;
    public final String remark;
    public final String productId;
    public final String stone;
    public final String payMoney;
    private final EfunPayCallBack payCallBack;

    public EfunPayEntity(EfunPayType payType, String userId, String serverCode, String roleId, String roleName,
                         String roleLevel, String remark, String productId, String stone, String payMoney,
                         EfunPayCallBack payCallBack) {
        this.payType = payType;
        this.userId = userId;
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.remark = remark;
        this.productId = productId;
        this.stone = stone;
        this.payMoney = payMoney;
        this.payCallBack = payCallBack;
    }

    public EfunPayCallBack getPayCallBack() {
        return payCallBack;
    }
}
