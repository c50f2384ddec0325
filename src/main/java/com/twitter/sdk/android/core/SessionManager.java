/*
 * Store of sessions keyed by numeric id, written to by GuestAuthClient.
 */
package com.twitter.sdk.android.core;

/**
 * Keeps sessions by id.
 */
public interface SessionManager<T extends Session> {
    void setSession(long id, T session);
}
