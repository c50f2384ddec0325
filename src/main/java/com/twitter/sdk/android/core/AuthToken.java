/*
 * Base for tokens that carry their own creation time, serialized by Gson under created_at, and
 * that must produce request auth headers through the AuthHeaders interface.
 */
package com.twitter.sdk.android.core;

import com.google.gson.annotations.SerializedName;
import com.twitter.sdk.android.core.internal.oauth.AuthHeaders;

/**
 * Abstract model of a token that records when it was created and reports whether it has expired.
 */
public abstract class AuthToken implements AuthHeaders {
    /**
     * Time in milliseconds since the Unix epoch at which the token was created.
     */
    @SerializedName("created_at")
    protected final long createdAt;

    /**
     * Stamps the current time. The protected constructor instead restores a previously recorded
     * time.
     */
    public AuthToken() {
        this.createdAt = System.currentTimeMillis();
    }

    protected AuthToken(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Subclasses define expiry; createdAt holds the creation time to compare against.
     */
    public abstract boolean isExpired();
}
