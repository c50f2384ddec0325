/*
 * Wraps a RetrofitError as a TwitterException with the same message and the original error as its
 * cause.
 */
package com.twitter.sdk.android.core;

import retrofit.RetrofitError;

/**
 * Converts retrofit errors into this SDK's exception.
 */
public class ErrorConverter {
    public static TwitterException convert(RetrofitError error) {
        return new TwitterException(error.getMessage(), error);
    }
}
