package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Token;

class g {
    private final OAuth2Service a;

    /**
     * Constructor
     *
     * @param oauth2Service OAuth2Service object.
     */
    g(OAuth2Service oauth2Service) {
        // Fails at construction rather than on the first token request.
        if (oauth2Service == null) {
            throw new IllegalArgumentException("OAuth2Service must not be null");
        }
        this.a = oauth2Service;
    }

   /**
    * Requests a new guest token and saves the resulting session to the session manager.
    *
    * @param manager session manager.
    * @param requestCallback requestCallback.
    */
    void a(m<com.twitter.sdk.android.core.a_2> manager, e<com.twitter.sdk.android.core.a_2> requestCallback) {
        // Only the manager is required; requestCallback may be null.
        if (manager == null) {
            throw new IllegalArgumentException("SessionManager must not be null");
        }

        a.requestGuestAuthToken(new a_2(manager, requestCallback));
    }

    /**
     * Adapts the token callback. On success it wraps the token in a session, stores it, then
     * forwards the result.
     */
    class a_2 extends e<OAuth2Token> {
        private final m<com.twitter.sdk.android.core.a_2> b;
        private final e<com.twitter.sdk.android.core.a_2> c;


        @SuppressWarnings({"unchecked"})
        a_2(m<com.twitter.sdk.android.core.a_2> sessionManager, e<com.twitter.sdk.android.core.a_2> requestCallback) {
            this.b = sessionManager;
            this.c = requestCallback;
        }

        @Override
        public void failure(r exception) {
            // With a null callback, failures are dropped silently.
            if (c != null) {
                c.failure(exception);
            }
        }

        @Override
        public void success(k<OAuth2Token> result) {
            com.twitter.sdk.android.core.a_2 guestSession = new com.twitter.sdk.android.core.a_2(result.data);
            // Stored under its own id before the caller is notified, so the callback sees the
            // session already saved.
            b.setSession(guestSession.getId(), guestSession);
            if (c != null) {
                // Carries the raw response of the token request along with the new session.
                c.success(new k(guestSession, result.response));
            }
        }
    }
}
