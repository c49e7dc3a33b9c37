/*
 * Request body for a new order, filled field by field through setters, since it has only the
 * default constructor. There are no getters, so no shown code reads the values back.
 */
package com.dalrevex.sdk.http.request;

/**
 * Creates an order for a purchase on a payment way.
 */
public class CreateOrder {
    private String skuId;
    /**
     * Unlike the double in CheckPstRequest, the amount is kept as text here.
     */
    private String amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String cpOrderId;
    private String payWay;
    private String ext;
    private String customData;

    /**
     * Each setter stores its value as given, without checks; any field left unset stays null.
     */
    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
