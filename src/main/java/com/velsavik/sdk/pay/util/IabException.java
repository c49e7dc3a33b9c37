/*
 * Wraps an IabResult so the billing helper's thrown failures keep their response code. The
 * exception message is the result's message, and the three-argument form also records the
 * underlying exception as its cause.
 */
package com.velsavik.sdk.pay.util;

/**
 * A billing call that failed, carrying its IabResult.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(response, message);
        initCause(cause);
    }

    public IabResult getResult() {
        return result;
    }
}
