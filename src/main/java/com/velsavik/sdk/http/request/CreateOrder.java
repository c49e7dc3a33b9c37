/*
 * Filled field by field through setters that only assign, so any field left unset stays null.
 */
package com.velsavik.sdk.http.request;

/**
 * A new order for a product, for a role.
 */
public class CreateOrder extends GoatReqBody {
    public String skuId;
    /**
     * Kept as text, so no numeric check or rounding happens here; "4.99" stays exactly as given.
     */
    public String amount;
    public String currency;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String cpOrderId;
    public String payWay;
    public String ext;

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
}
