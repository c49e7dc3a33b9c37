/*
 * Unchecked exception that wraps a cause so it can be thrown without being declared.
 */
package com.velsavik.sdk.bolts;

public class UnobservedTaskException extends RuntimeException {

    public UnobservedTaskException(Throwable cause) {
        super(cause);
    }
}
