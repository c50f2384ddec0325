/*
 * Unchecked, so callbacks and clients can pass it on without throws clauses.
 */
package com.twitter.sdk.android.core;

/**
 * This SDK's unchecked exception.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
