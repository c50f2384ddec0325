// Stand-in for the Twitter SDK's OAuth2Service, a sign-in service that is not rebuilt here: it
// issues a fresh guest token to the callback.
package com.twitter.sdk.android.core.internal.oauth;

import java.util.Collections;
import java.util.UUID;

import retrofit.Callback;
import retrofit.client.Header;
import retrofit.client.Response;

public class OAuth2Service {

    public void requestGuestAuthToken(Callback<OAuth2Token> callback) {
        // Succeeds at once with a random token and sends no request, unlike the SDK.
        OAuth2Token token = new OAuth2Token("bearer", UUID.randomUUID().toString());
        callback.success(token, new Response("guest/activate", 200, "OK",
                Collections.<Header>emptyList(), null));
    }
}
