/*
 * Builds the signed body for a third-party login. The id is either passed in or, for a repeat
 * login, looked up from the last login type. Both constructors go through setData, which runs
 * after WamReqBody's constructor has filled the device and storage fields. setData fixes the final
 * thirdId before it signs.
 */
package com.velsavik.sdk.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.ContextManager;
import com.velsavik.sdk.common.utils.Crypts;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.storage.WamStorage;

public class WamLoginByThird extends WamReqBody {
    /**
     * Login by third party
     * {
     *     apps: any,
     *     thirdId: string,
     *     thirdPlate: string,
     *     requestAddress: string,
     *     signature: string,
     *     timestamp: string,
     *     token: any,
     *     unionId: any
     * }
     */

    public WamLoginByThird(String thirdOpenId, String thirdType) {
       setData(thirdOpenId, thirdType, false);
    }
    /**
     * Repeat-login form: the id starts empty and setData picks it by type.
     */
    public WamLoginByThird(String lastLoginType) {
        setData("", lastLoginType, true);
    }

    private void setData(String thirdOpenId, String thirdType, boolean bLastLogin) {
        Context parentContext = ContextManager.getContext();

        long timestamp = System.currentTimeMillis();
        this.timestamp = timestamp + "";
        this.thirdPlate = thirdType;
        this.thirdId = thirdOpenId;
        // For a repeat login, google and fb read stored user ids. mac uses Device.get(12) and
        // falls back to the advertising id when that is empty. efun throws, and any other type
        // keeps the empty id.
        if (bLastLogin) {
            if ("google".equals(this.thirdPlate)) {
                this.thirdId = WamStorage.getGoogleUserId(parentContext);
            } else if ("fb".equals(this.thirdPlate)) {
                this.thirdId = WamStorage.getFacebookUserId(parentContext);
            } else if ("mac".equals(this.thirdPlate)) {
                this.thirdId = Device.get(12);
                if (TextUtils.isEmpty(this.thirdId)) {
                    this.thirdId = this.advertisingId;
                }
            } else if ("efun".equals(this.thirdPlate)) {
                throw new IllegalArgumentException("Last Login Type is error");
            }
        }
        // Every fb login, repeat or not, also sends the stored business id in apps and the stored
        // business token in unionId. Other platforms keep the empty defaults.
        if ("fb".equals(this.thirdPlate)) {
            this.apps = WamStorage.getFacebookBusinessId(parentContext);
            this.unionId = WamStorage.getFacebookBusinessToken(parentContext);
        }
        // The signature is the upper-case MD5 of the prefix, timestamp, thirdId, thirdPlate,
        // gameCode and platForm, in that order, so thirdId must be final before this point.
        String signatureSrc = "SIGN_KEY_PLACEHOLDER" + timestamp;
        signatureSrc += this.thirdId;
        signatureSrc += this.thirdPlate;
        signatureSrc += this.gameCode;
        signatureSrc += this.platForm;
        signatureSrc = Crypts.md5(signatureSrc);
        this.signature = signatureSrc.toUpperCase();
    }
}
