package com.velsavik.sdk.http.request;

/**
 * Signs in with a third party's proof (params, JSON), binding it when new.
 */
public class LoginWithBindThird extends GoatReqBody {
    public String type;
    public String params;

    public LoginWithBindThird(String type, String params) {
        this.type = type;
        this.params = params;
    }
}
