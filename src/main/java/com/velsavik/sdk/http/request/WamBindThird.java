/*
 * Request body that links a third-party account to a user id. It fills the ids and signs them
 * once, in the constructor.
 */
package com.velsavik.sdk.http.request;

import com.velsavik.sdk.common.utils.Crypts;

public class WamBindThird extends WamReqBody {

    /**
     * {
     *     userId: string,
     *     thirdId: string,
     *     thirdPlate: string,
     *     signature: string,
     *     timestamp: string
     * }
     */

    public String userId;

    public WamBindThird(String userId, String thirdOpenId, String thirdType){
        thirdId = thirdOpenId;
        thirdPlate = thirdType;
        this.userId = userId;

        long timestamp = System.currentTimeMillis();
        this.timestamp = timestamp + "";
        // The signature is the upper-case MD5 of the prefix, timestamp, userId, thirdId,
        // thirdPlate, partner and appPlatform, joined in that order. partner and appPlatform are
        // already set by the WamReqBody constructor, which runs first. A null field joins as
        // "null".
        String signatureSrc = "SIGN_KEY_PLACEHOLDER" + timestamp;
        signatureSrc += this.userId;
        signatureSrc += this.thirdId;
        signatureSrc += this.thirdPlate;
        signatureSrc += this.partner;
        signatureSrc += this.appPlatform;
        signatureSrc = Crypts.md5(signatureSrc);
        this.signature = signatureSrc.toUpperCase();
    }
}
