package com.velsavik.sdk.billing.bean;

import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.http.request.CreateOrder;

import java.io.Serializable;

/**
 * One Google Play payment in progress: the game's pay request, the signed-in user, the Goat order
 * created for it and, once bought, the store's receipt.
 */
public class GPPay implements Serializable {
    private final String userId;
    private final GoatPay pay;
    private String orderId;
    private String receiptData;
    private String signature;

    public GPPay(String userId, GoatPay pay) {
        this.userId = userId;
        this.pay = pay;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The order id in the form the purchase keeps it, read back by Pur.getGoatOrderId.
     */
    public String getObfuscatedProfileId() {
        return "o:" + orderId;
    }

    public String getSkuId() {
        return pay.getSkuId();
    }

    public double getAmount() {
        return pay.getAmount();
    }

    public String getCurrency() {
        return pay.getCurrency();
    }

    public String getServerId() {
        return pay.getServerId();
    }

    public String getServerName() {
        return pay.getServerName();
    }

    public String getRoleId() {
        return pay.getRoleId();
    }

    public String getRoleName() {
        return pay.getRoleName();
    }

    public String getCpOrderId() {
        return pay.getCpOrderId();
    }

    public String getExt() {
        return pay.getExt();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The server order for this payment, paid through Google Play.
     */
    public CreateOrder toCreateOrder() {
        CreateOrder createOrder = new CreateOrder();
        createOrder.setSkuId(getSkuId());
        // The amount is sent to the server as a string.
        createOrder.setAmount("" + getAmount());
        createOrder.setCurrency(getCurrency());
        createOrder.setServerId(getServerId());
        createOrder.setServerName(getServerName());
        createOrder.setRoleId(getRoleId());
        createOrder.setRoleName(getRoleName());
        createOrder.setCpOrderId(getCpOrderId());
        createOrder.setPayWay("GooglePlay");
        createOrder.setExt(getExt());
        return createOrder;
    }
}
