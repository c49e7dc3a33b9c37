package com.dalrevex.sdk.facebook.authentication;

/**
 * Facebook Login for the Union SDK: the Goat SDK's (the user's open id and profile, the business token and ids).
 */
public class FacebookSignIn extends com.velsavik.sdk.facebook.authentication.FacebookSignIn {
    private FacebookSignIn() {
    }
}
