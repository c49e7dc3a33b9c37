/*
 * Gathers one purchase request as mutable fields that are set one at a time, plus a Bundle created
 * once per instance. getmBundle returns that same Bundle on every call, so values a caller puts
 * into it stay with this purchase object and are seen by every later reader of it.
 */
package com.zenvovo.platform.android.game.proxy.pay;

import android.os.Bundle;

/**
 * One purchase as the game asks for it. ZenvovoGameSdkProxy.Pay copies it into the bundle the
 * channel's charger reads.
 */
public class ZenvovoPayParams {
    private String mExtrasParams;
    /**
     * The amount is kept as text, so its format (for example 0.99) is whatever the game sets;
     * nothing in this class parses or checks it.
     */
    private String mItemAmount;
    /**
     * Unlike the String fields, which read null until set, the count is an int and reads 0 until
     * set.
     */
    private int mItemCount;
    private String mItemDescription;
    private String mItemId;
    private String mItemName;
    private String mItemType;
    private String mCurrency;
    private String mOrderId;
    /**
     * This field is null until setmRoleInfo is called. It holds the given ZenvovoRoleInfo by
     * reference, so later edits to that object show in this purchase.
     */
    private ZenvovoRoleInfo mRoleInfo;
    private final Bundle mBundle = new Bundle();

    public String getmExtrasParams() {
        return mExtrasParams;
    }

    public void setmExtrasParams(String mExtrasParams) {
        this.mExtrasParams = mExtrasParams;
    }

    public String getmItemAmount() {
        return mItemAmount;
    }

    public void setmItemAmount(String mItemAmount) {
        this.mItemAmount = mItemAmount;
    }

    public int getmItemCount() {
        return mItemCount;
    }

    public void setmItemCount(int mItemCount) {
        this.mItemCount = mItemCount;
    }

    public void setmItemDescription(String mItemDescription) {
        this.mItemDescription = mItemDescription;
    }

    public String getmItemId() {
        return mItemId;
    }

    public void setmItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public String getmItemName() {
        return mItemName;
    }

    public void setmItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public void setmItemType(String mItemType) {
        this.mItemType = mItemType;
    }

    public String getmCurrency() {
        return mCurrency;
    }

    public void setmCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public ZenvovoRoleInfo getmRoleInfo() {
        return mRoleInfo;
    }

    public void setmRoleInfo(ZenvovoRoleInfo mRoleInfo) {
        this.mRoleInfo = mRoleInfo;
    }

    public Bundle getmBundle() {
        return mBundle;
    }
}
