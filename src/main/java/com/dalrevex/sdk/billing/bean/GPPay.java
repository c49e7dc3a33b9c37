/*
 * Copies the purchase details of a UnionPay into a holder and adds the id of the paying user. The
 * object has getters and no setters, so its values stay as they were when it was built.
 */
package com.dalrevex.sdk.billing.bean;

import com.dalrevex.sdk.bean.UnionPay;

/**
 * A Google Play purchase in progress: the game's purchase and the user who pays (kept in the cache until
 * the purchase is consumed).
 */
public class GPPay {
    private String skuId;
    private double amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String cpOrderId;
    private String ext;
    private String userId;

    /**
     * Reads every field of pay at construction, so later changes to pay do not reach this object.
     * A null pay throws NullPointerException, while userId is stored as given, null included.
     */
    public GPPay(UnionPay pay, String userId) {
        this.skuId = pay.getSkuId();
        this.amount = pay.getAmount();
        this.currency = pay.getCurrency();
        this.serverId = pay.getServerId();
        this.serverName = pay.getServerName();
        this.roleId = pay.getRoleId();
        this.roleName = pay.getRoleName();
        this.cpOrderId = pay.getCpOrderId();
        this.ext = pay.getExt();
        this.userId = userId;
    }

    public String getSkuId() {
        return skuId;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public String getUserId() {
        return userId;
    }
}
