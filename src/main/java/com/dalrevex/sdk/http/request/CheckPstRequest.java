/*
 * Request body describing a purchase: the item, its price and currency, and the server and role it
 * is made for.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks which payment route (psts) a purchase takes.
 */
public class CheckPstRequest {
    public String skuId;
    /**
     * Here the amount is a double, while CreateOrder carries its amount as a String.
     */
    public double amount;
    public String currency;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;

    public CheckPstRequest(String skuId, double amount, String currency, String serverId, String serverName, String roleId, String roleName) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }
}
