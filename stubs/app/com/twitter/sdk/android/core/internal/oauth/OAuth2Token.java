// Stand-in for the Twitter SDK's OAuth2Token (not served by a registry): an app-only bearer token
// that signs a request with its Authorization header.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.AuthToken;

import java.util.Collections;
import java.util.Map;

public class OAuth2Token extends AuthToken {
    private final String tokenType;
    private final String accessToken;

    public OAuth2Token(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public Map<String, String> getAuthHeaders(TwitterAuthConfig authConfig, String method, String url,
                                              Map<String, String> postParams) {
        return Collections.singletonMap("Authorization", "Bearer " + accessToken);
    }
}
