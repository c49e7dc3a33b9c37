/*
 * A mutable data holder: every field is public and non-final, and each getter only returns its
 * field, so a value set anywhere is seen by every holder of the same instance.
 */
package com.dalrevex.sdk.bean;

/**
 * The SDK configuration the server serves: web addresses, market, review status and whether web payment is open.
 */
public class UnionConfig {
    public String marketCode;
    public String csUrl;
    public String gtUrl;
    public String gtPyUrl;
    public String userCenterUrl;
    public String privacyAgreementUrl;
    public String teamOfServiceUrl;
    public int reviewStatus;
    public boolean canRecharge;
    /**
     * needAge and inEu have no getter, so callers read these public fields directly.
     */
    public boolean needAge;
    public int inEu;

    public String getMarketCode() {
        return marketCode;
    }

    public String getCsUrl() {
        return csUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public String getGtPyUrl() {
        return gtPyUrl;
    }

    public String getUserCenterUrl() {
        return userCenterUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public boolean isCanRecharge() {
        return canRecharge;
    }
}
