/*
 * Captures one request's method, URL, config, session and form parameters at construction.
 * getHeaders passes them to the session's token, which builds the header map, so the headers
 * depend on the token type.
 */
package com.twitter.sdk.android.core.internal;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.Session;

import java.util.Map;

/**
 * The auth headers of one request, signed by the session's token.
 */
public class RequestHeaders {
    private final String method;
    private final String url;
    private final TwitterAuthConfig authConfig;
    private final Session session;
    private final Map<String, String> postParams;

    public RequestHeaders(String method, String url, TwitterAuthConfig authConfig, Session session, String callback,
             Map<String, String> postParams) {
        this.method = method;
        this.url = url;
        this.authConfig = authConfig;
        this.session = session;
        this.postParams = postParams;
    }

    public Map<String, String> getHeaders() {
        // Recomputed on every call, not cached; session must be non-null.
        return session.getAuthToken().getAuthHeaders(authConfig, method, url, postParams);
    }
}
