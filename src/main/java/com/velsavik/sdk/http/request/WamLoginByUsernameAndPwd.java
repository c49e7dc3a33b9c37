/*
 * Signed request body for a login with username and password.
 */
package com.velsavik.sdk.http.request;

import com.velsavik.sdk.common.utils.Crypts;

public class WamLoginByUsernameAndPwd extends WamReqBody {
    /**
     * Log in with username and password
     * {
     *     loginName: string,
     *     loginPwd: string,
     *     signature: string,
     *     timestamp: string
     * }
     */

    public String loginName;
    public String loginPwd;

    public WamLoginByUsernameAndPwd(String username, String password) {
        this.loginName = username;
        this.loginPwd = password;

        long timestamp = System.currentTimeMillis();
        this.timestamp = timestamp + "";
        String signatureSrc = "SIGN_KEY_PLACEHOLDER" + timestamp;
        signatureSrc += this.loginName;
        // The password enters the signature as its own upper-case MD5. The whole string (prefix,
        // timestamp, name, password hash, gameCode, platForm) is then hashed and upper-cased
        // again.
        signatureSrc += Crypts.md5(this.loginPwd).toUpperCase();
        signatureSrc += this.gameCode;
        signatureSrc += this.platForm;
        signatureSrc = Crypts.md5(signatureSrc);
        this.signature = signatureSrc.toUpperCase();;
    }
}
