package com.twitter.sdk.android.core;

import retrofit.RetrofitError;

/**
 * Converts retrofit errors into this SDK's exception.
 */
public class o {
    public static r convert(RetrofitError error) {
        return new r(error.getMessage(), error);
    }
}
