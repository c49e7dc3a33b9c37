/*
 * Configuration filled by Gson from the JSON key named in each @SerializedName. Renaming a Java
 * field leaves parsing unchanged, but changing a key does not. It carries two feature flags, a set
 * of URLs, a timestamp and a payload string, each exposed through getters and setters that do no
 * checking.
 */
package com.velsavik.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class GoatCfg {

    /**
     * Gson builds this class through its implicit no-arg constructor, so when upload_track_event
     * is missing from the JSON this initializer's false remains.
     */
    @SerializedName("upload_track_event")
    private boolean tracking = false; //用于控制是否跟踪事件上报, 默认false

    /**
     * Follows the same missing-key rule as tracking: an absent can_recharge leaves it false.
     */
    @SerializedName("can_recharge")
    private boolean canRecharge = false; //默认false

    /**
     * 客户服务地址
     */
    @SerializedName("cs_url")
    private String csUrl;

    /**
     * 兑换地址
     */
    @SerializedName("gt_url")
    private String gtUrl;

    /**
     * 实名兑换地址
     */
    @SerializedName("gt_sp_url")
    private String gtSpUrl;

    /**
     * 实物兑换地址
     */
    @SerializedName("gt_goods_url")
    private String gtGoodsUrl;

    /**
     * 兑换积分地址
     */
    @SerializedName("gt_py_url")
    private String gtPyUrl;

    /**
     * 虚卡地址
     */
    @SerializedName("xk_url")
    private String xkUrl;

    /**
     * 游戏网址
     */
    @SerializedName("game_url")
    private String gameUrl;

    /**
     * 隐私协议地址
     */
    @SerializedName("privacy_agreement_url")
    private String privacyAgreementUrl;

    /**
     * 用户协议地址
     */
    @SerializedName("service_agreement_url")
    private String teamOfServiceUrl;

    /**
     * Stays 0 when the timestamp key is missing, since no initializer is given.
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Public as well as having accessors. The default stays when the JSON has no payload key. An
     * explicit JSON null makes Gson store null here, which replaces the default.
     */
    @SerializedName("payload")
    public String payload = "o";

    public String getCsUrl() {
        return csUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public String getXkUrl() {
        return xkUrl;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    /**
     * Backed by the service_agreement_url key, not a key matching the field name, so search by
     * that key when tracing where the value comes from.
     */
    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isCanRecharge() {
        return canRecharge;
    }

    public void setCanRecharge(boolean canRecharge) {
        this.canRecharge = canRecharge;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getGtSpUrl() {
        return gtSpUrl;
    }

    public void setGtSpUrl(String gtSpUrl) {
        this.gtSpUrl = gtSpUrl;
    }

    public String getGtGoodsUrl() {
        return gtGoodsUrl;
    }

    public void setGtGoodsUrl(String gtGoodsUrl) {
        this.gtGoodsUrl = gtGoodsUrl;
    }

    public String getGtPyUrl() {
        return gtPyUrl;
    }

    public void setGtPyUrl(String gtPyUrl) {
        this.gtPyUrl = gtPyUrl;
    }
}
