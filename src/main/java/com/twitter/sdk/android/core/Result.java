/*
 * Pair whose final fields hold the parsed data and the raw Retrofit response, with no null checks
 * on either.
 */
package com.twitter.sdk.android.core;

import retrofit.client.Response;

/**
 * A parsed result with the raw HTTP response it came in.
 */
public class Result<T> {
    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
