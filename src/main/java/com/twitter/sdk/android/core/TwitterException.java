package com.twitter.sdk.android.core;

/**
 * This SDK's unchecked exception.
 */
public class r extends RuntimeException {
    public r(String message, Throwable cause) {
        super(message, cause);
    }
}
