package com.velsavik.sdk.bean;

/**
 * The user after a binding, with the type that was bound.
 */
public class GoatBindingUser extends GoatUser {
    private String bindingType;

    public GoatBindingUser(GoatUser user) {
        super(user);
    }

    public String getBindingType() {
        return bindingType;
    }

    public void setBindingType(String bindingType) {
        this.bindingType = bindingType;
    }
}
