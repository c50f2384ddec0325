/*
 * Obtains a guest session. authorize asks OAuth2Service for a guest token through a
 * CallbackWrapper, which on success builds a GuestSession, saves it in the SessionManager and then
 * notifies the optional caller callback. Failures never touch the manager and reach only that
 * callback, if one was given. Both required arguments are checked up front and rejected with
 * IllegalArgumentException when null.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Token;

class GuestAuthClient {
    private final OAuth2Service oAuth2Service;

    /**
     * Constructor
     *
     * @param oauth2Service OAuth2Service object.
     */
    GuestAuthClient(OAuth2Service oauth2Service) {
        // Fails at construction rather than on the first token request.
        if (oauth2Service == null) {
            throw new IllegalArgumentException("OAuth2Service must not be null");
        }
        this.oAuth2Service = oauth2Service;
    }

   /**
    * Requests a new guest token and saves the resulting session to the session manager.
    *
    * @param manager session manager.
    * @param requestCallback requestCallback.
    */
    void authorize(SessionManager<GuestSession> manager, Callback<GuestSession> requestCallback) {
        // Only the manager is required; requestCallback may be null.
        if (manager == null) {
            throw new IllegalArgumentException("SessionManager must not be null");
        }

        // A new wrapper per call, so overlapping authorizations each keep their own manager and
        // callback.
        oAuth2Service.requestGuestAuthToken(new CallbackWrapper(manager, requestCallback));
    }

    /**
     * Adapts the token callback. On success it wraps the token in a session, stores it, then
     * forwards the result.
     */
    class CallbackWrapper extends Callback<OAuth2Token> {
        private final SessionManager<GuestSession> sessionManager;
        private final Callback<GuestSession> callback;


        @SuppressWarnings({"unchecked"})
        CallbackWrapper(SessionManager<GuestSession> sessionManager, Callback<GuestSession> requestCallback) {
            this.sessionManager = sessionManager;
            this.callback = requestCallback;
        }

        /**
         * The callback is checked here because the constructor accepts null.
         */
        @Override
        public void failure(TwitterException exception) {
            // With a null callback, failures are dropped silently.
            if (callback != null) {
                callback.failure(exception);
            }
        }

        @Override
        public void success(Result<OAuth2Token> result) {
            // getId is always LOGGED_OUT_USER_ID, 0, since the GuestSession constructor fixes it,
            // so every guest session is saved under id 0.
            GuestSession guestSession = new GuestSession(result.data);
            // Stored under its own id before the caller is notified, so the callback sees the
            // session already saved.
            sessionManager.setSession(guestSession.getId(), guestSession);
            if (callback != null) {
                // Carries the raw response of the token request along with the new session.
                callback.success(new Result<>(guestSession, result.response));
            }
        }
    }
}
