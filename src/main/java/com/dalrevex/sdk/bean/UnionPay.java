/*
 * A JavaBean for one purchase request: private fields, each with a plain getter and setter. It is
 * Serializable, so it can be put in a Bundle or Intent as a Serializable.
 */
package com.dalrevex.sdk.bean;

import java.io.Serializable;

/**
 * A purchase the game asks for: product, price, role and the game's own order id.
 */
public class UnionPay implements Serializable {
    /**
     * Fields never set stay null (the strings) or 0 (amount and roleLevel), and no setter checks
     * its argument.
     */
    private String skuId;
    private String skuDesc;
    /**
     * A double, so amounts such as 0.1 are binary approximations; sums or comparisons of amounts
     * can be off by tiny fractions.
     */
    private double amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String cpOrderId;
    private String ext;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
