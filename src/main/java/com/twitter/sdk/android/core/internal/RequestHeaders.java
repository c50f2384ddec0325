package com.twitter.sdk.android.core.internal;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.l;

import java.util.Map;

/**
 * The auth headers of one request, signed by the session's token.
 */
public class e {
    private final String a;
    private final String b;
    private final TwitterAuthConfig c;
    private final l d;
    private final Map<String, String> f;

    public e(String method, String url, TwitterAuthConfig authConfig, l session, String callback,
             Map<String, String> postParams) {
        this.a = method;
        this.b = url;
        this.c = authConfig;
        this.d = session;
        this.f = postParams;
    }

    public Map<String, String> getHeaders() {
        return d.getAuthToken().getAuthHeaders(c, a, b, f);
    }
}
