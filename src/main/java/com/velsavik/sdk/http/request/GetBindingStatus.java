package com.velsavik.sdk.http.request;

/**
 * Asks whether an account of a type is bound; params is the type's JSON.
 */
public class GetBindingStatus extends GoatReqBody {
    public String type;
    public String params;

    public GetBindingStatus(String type, String params) {
        this.type = type;
        this.params = params;
    }
}
