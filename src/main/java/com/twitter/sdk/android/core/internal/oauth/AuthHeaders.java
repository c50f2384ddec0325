/*
 * Contract that every AuthToken fulfils: given a request's config, method, URL and form
 * parameters, return header names mapped to values.
 */
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.util.Map;

/**
 * A token that gives the auth headers for a request.
 */
public interface AuthHeaders {
    Map<String, String> getAuthHeaders(TwitterAuthConfig authConfig, String method, String url,
                                       Map<String, String> postParams);
}
