/*
 * Exercises AuthenticatedClient, Callback and GuestAuthClient against a loopback HttpServer and
 * OAuth2Service. SIGNER's Authorization header echoes the method and the parsed form map, so the
 * server shows which fields were signed. The first test checks the header order, the request that
 * reaches the server, and that the caller's Request keeps its single header. The other tests cover
 * form-body parsing, the adapting of Retrofit results, and guest sessions being stored before the
 * callback runs.
 */
package com.twitter.sdk.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.FormUrlEncodedTypedOutput;

@RunWith(RobolectricTestRunner.class)
public class TwitterCoreTest {

    /** A token that signs with the method, URL and form fields it is given. */
    private static final AuthToken SIGNER = new AuthToken() {
        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public Map<String, String> getAuthHeaders(TwitterAuthConfig config, String method, String url, Map<String, String> post) {
            // Map.toString of the form fields gives {status=hello world}, which the first test
            // expects to see in the header.
            return Collections.singletonMap("Authorization", "Signed " + method + " " + post);
        }
    };

    /** The signed copy goes out with the original headers, then the token's, and the same body. */
    @Test
    public void signingClientSendsSignedCopyOfRequest() throws IOException {
        // Port 0 on loopback lets the system choose a free port, which is read back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> seen = new ArrayList<>();
        server.createContext("/1.1/statuses", exchange -> {
            seen.add(exchange.getRequestMethod());
            seen.add(exchange.getRequestHeaders().getFirst("X-Client"));
            seen.add(exchange.getRequestHeaders().getFirst("Authorization"));
            // The body arrives still URL-encoded, so the space shows as status=hello+world, while
            // the signature saw the decoded value.
            seen.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no response body, so the client sees status 200 with nothing to
            // read.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AuthenticatedClient client = new AuthenticatedClient(new TwitterAuthConfig("key", "secret"), new Session<>(SIGNER, 7), null);
            FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();
            form.addField("status", "hello world");
            Request request = new Request("POST", "http://127.0.0.1:" + server.getAddress().getPort() + "/1.1/statuses",
                    Collections.singletonList(new Header("X-Client", "tdc")), form);

            List<Header> headers = client.getAuthHeaders(request);
            // Only the first two names are checked: X-Client from the request, then Authorization
            // from SIGNER.
            assertEquals(Arrays.asList("X-Client", "Authorization"), Arrays.asList(headers.get(0).getName(), headers.get(1).getName()));
            assertEquals(200, client.execute(request).getStatus());
            assertEquals(Arrays.asList("POST", "tdc", "Signed POST {status=hello world}", "status=hello+world"), seen);
            // The Request passed in still holds only X-Client, so signing works on a copy and
            // doesn't add to the caller's headers.
            assertEquals(1, request.getHeaders().size());
        } finally {
            server.stop(0);
        }
    }

    /** Form bodies parse into decoded fields; "a=b=c" and "=" are rejected. */
    @Test
    public void formBodyParsingRules() {
        AuthenticatedClient client = new AuthenticatedClient(new TwitterAuthConfig("key", "secret"), new Session<>(SIGNER, 7), null);
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "");
        // For "a=1&b", a maps to 1, and b maps to an empty string because its pair has no '='.
        assertEquals(expected, client.getParameters("a=1&b"));
        // A pair with a second '=' throws, and so does a lone '=' with nothing on either side.
        assertThrows(IllegalArgumentException.class, () -> client.getParameters("a=b=c"));
        assertThrows(IllegalArgumentException.class, () -> client.getParameters("="));
    }

    /** Retrofit's success and failure reach success(Result) and failure(TwitterException). */
    @Test
    public void callbackAdaptsRetrofitResults() {
        List<Object> results = new ArrayList<>();
        Callback<String> callback = new Callback<String>() {
            @Override
            public void success(Result<String> result) {
                results.add(result);
            }

            @Override
            public void failure(TwitterException exception) {
                results.add(exception);
            }
        };
        Response raw = new Response("http://api.example/1", 200, "OK", Collections.<Header>emptyList(), null);
        // These are Retrofit's two-argument success and failure(RetrofitError). Callback turns
        // them into a Result and a TwitterException.
        callback.success("data", raw);
        RetrofitError error = RetrofitError.networkError("http://api.example/1", new IOException("down"));
        callback.failure(error);
        assertEquals("data", ((Result<?>) results.get(0)).data);
        assertSame(raw, ((Result<?>) results.get(0)).response);
        // The RetrofitError is kept as the TwitterException's cause.
        assertSame(error, ((TwitterException) results.get(1)).getCause());
    }

    /** The guest session is stored under its id before the callback sees it; failures pass on. */
    @Test
    public void guestAuthStoresSessionThenForwards() {
        Map<Long, GuestSession> sessions = new HashMap<>();
        // A method reference implements SessionManager, so each stored session is put into the map
        // under the id it is given.
        SessionManager<GuestSession> manager = sessions::put;
        List<Object> results = new ArrayList<>();
        Callback<GuestSession> callback = new Callback<GuestSession>() {
            @Override
            public void success(Result<GuestSession> result) {
                // Adds the session only if the map already holds that same object under its id, so
                // the session must be stored before the callback runs. Otherwise null is added and
                // the next check fails.
                results.add(sessions.get(result.data.getId()) == result.data ? result.data : null);
            }

            @Override
            public void failure(TwitterException exception) {
                results.add(exception);
            }
        };
        GuestAuthClient guest = new GuestAuthClient(new OAuth2Service());
        // requestGuestAuthToken calls success before it returns, so the result is already in the
        // list when authorize returns.
        guest.authorize(manager, callback);
        GuestSession session = (GuestSession) results.get(0);
        assertNotNull(session.getAuthToken().getAccessToken());

        // A null callback is accepted, unlike the null SessionManager below, and the map still
        // holds a single entry afterwards.
        guest.authorize(manager, null);
        assertEquals(1, sessions.size());
        assertThrows(IllegalArgumentException.class, () -> guest.authorize(null, callback));
        TwitterException failure = new TwitterException("no token", null);
        // CallbackWrapper is an inner class, so it is created through the guest instance. Its
        // failure hands the exception to the callback as the same object.
        guest.new CallbackWrapper(manager, callback).failure(failure);
        assertSame(failure, results.get(1));
    }
}
