package com.twitter.sdk.android.core;

/**
 * A session: the token that signs its requests, and its id.
 */
public class l<T extends b> {
    private final T a;
    private final long b;

    public l(T authToken, long id) {
        this.a = authToken;
        this.b = id;
    }

    public T getAuthToken() {
        return a;
    }

    public long getId() {
        return b;
    }
}
