package com.velsavik.sdk.cafebazaar.util;

/**
 * The outcome of a Cafe Bazaar billing call (see the Google helper's IabResult).
 */
public class IabResult extends com.velsavik.sdk.pay.util.IabResult {

    IabResult(com.velsavik.sdk.pay.util.IabResult result) {
        super(result);
    }
}
