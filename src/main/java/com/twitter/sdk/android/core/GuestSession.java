package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.OAuth2Token;

/**
 * A guest session: a logged-out user's session, signed by a guest token.
 */
public class a_2 extends l<OAuth2Token> {
    public static final long LOGGED_OUT_USER_ID = 0;

    public a_2(OAuth2Token authToken) {
        super(authToken, LOGGED_OUT_USER_ID);
    }
}
