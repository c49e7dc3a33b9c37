/*
 * Mutable, Serializable record of one in-app purchase. The fields up to amount describe the item,
 * and those from status on hold the purchase result. Status starts empty and becomes "successful"
 * or "error" only through its setters. The clean method drops the token, signature and original
 * JSON while the identifying fields stay.
 */
package com.velsavik.sdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class GooglePurchase implements Serializable {

    private String skuId;
    private String cpOrderId;
    private String currency;
    private double amount;

    // purchase result
    private String status = "";
    private String purchaseToken;
    private String signature;
    private String originalJson;
    private String goatOrderId;
    private boolean needRequestConsume;
    private boolean inAppType;

    public GooglePurchase() {
    }

    public GooglePurchase(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public boolean isNeedRequestConsume() {
        return needRequestConsume;
    }

    public void setNeedRequestConsume(boolean needRequestConsume) {
        this.needRequestConsume = needRequestConsume;
    }

    public String getGoatOrderId() {
        return goatOrderId;
    }

    public boolean isInAppType() {
        return inAppType;
    }

    public void setInAppType(boolean inAppType) {
        this.inAppType = inAppType;
    }

    public void setGoatOrderId(String goatOrderId) {
        this.goatOrderId = goatOrderId;
    }

    /**
     * Status uses fixed literals, so code reading it must compare against "successful", "error",
     * or "" for no result yet.
     */
    public void setSuccessful() {
        status = "successful";
    }

    public void setError() {
        status = "error";
    }

    /**
     * Nulls only the token, signature and original JSON. The skuId, both order ids, status and
     * amount survive, so equals still matches the object afterwards.
     */
    public void clean() {
        purchaseToken = null;
        originalJson = null;
        signature = null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on skuId alone. Two purchases of the same sku with different orders,
        // amounts or statuses compare equal. Two null skuIds are equal, while a null skuId against
        // a non-null one is not.
        if (this == obj) return true;
        if (!(obj instanceof GooglePurchase)) return false;
        GooglePurchase other = (GooglePurchase) obj;
        if (skuId == null && other.skuId != null) {
            return false;
        } else {
            if (other.skuId == null && skuId != null) {
                return false;
            }
        }

        return TextUtils.equals(skuId, other.skuId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // Mixes nine fields with a multiplier of 31, starting from 17. goatOrderId and inAppType
        // do not take part.
        result = prime * result + ((skuId == null) ? 0 : skuId.hashCode());
        result = prime * result + ((cpOrderId == null) ? 0 : cpOrderId.hashCode());
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        // The cast truncates toward zero, so 4.99 and 4.01 both add 4, and any amount below 1 adds
        // 0.
        result = prime * result + ((int) amount);
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((purchaseToken == null) ? 0 : purchaseToken.hashCode());
        result = prime * result + ((signature == null) ? 0 : signature.hashCode());
        result = prime * result + ((originalJson == null) ? 0 : originalJson.hashCode());
        result = prime * result + (needRequestConsume ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GooglePurchase{" +
                "skuId='" + skuId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", currency='" + currency + '\'' +
                ", amount=" + amount +
                ", status='" + status + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", signature='" + signature + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", goatOrderId='" + goatOrderId + '\'' +
                ", needRequestConsume=" + needRequestConsume +
                '}';
    }
}
