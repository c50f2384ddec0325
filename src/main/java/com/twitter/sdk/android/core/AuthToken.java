package com.twitter.sdk.android.core;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract model of a token that records when it was created and reports whether it has expired.
 */
public abstract class b implements com.twitter.sdk.android.core.internal.oauth.a_2 {
    /**
     * Time in milliseconds since the Unix epoch at which the token was created.
     */
    @SerializedName("created_at")
    protected final long a;

    /**
     * Stamps the current time. The protected constructor instead restores a previously recorded
     * time.
     */
    public b() {
        this.a = System.currentTimeMillis();
    }

    protected b(long createdAt) {
        this.a = createdAt;
    }

    /**
     * Subclasses define expiry; a holds the creation time to compare against.
     */
    public abstract boolean isExpired();
}
