package com.twitter.sdk.android.core;

/**
 * Keeps sessions by id.
 */
public interface m<T extends l> {
    void setSession(long id, T session);
}
