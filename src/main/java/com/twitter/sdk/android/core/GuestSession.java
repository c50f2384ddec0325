/*
 * Session over an OAuth2 token whose id is fixed at LOGGED_OUT_USER_ID, so every guest session has
 * id 0.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.OAuth2Token;

/**
 * A guest session: a logged-out user's session, signed by a guest token.
 */
public class GuestSession extends Session<OAuth2Token> {
    public static final long LOGGED_OUT_USER_ID = 0;

    public GuestSession(OAuth2Token authToken) {
        super(authToken, LOGGED_OUT_USER_ID);
    }
}
