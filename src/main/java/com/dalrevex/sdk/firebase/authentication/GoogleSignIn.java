package com.dalrevex.sdk.firebase.authentication;

/**
 * Google sign-in (Play services) for the Union SDK: the Goat SDK's.
 */
public class GoogleSignIn extends com.velsavik.sdk.firebase.authentication.GoogleSignIn {
    private GoogleSignIn() {
    }
}
