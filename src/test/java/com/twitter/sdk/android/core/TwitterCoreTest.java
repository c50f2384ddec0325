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
    private static final b SIGNER = new b() {
        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public Map<String, String> getAuthHeaders(TwitterAuthConfig config, String method, String url, Map<String, String> post) {
            return Collections.singletonMap("Authorization", "Signed " + method + " " + post);
        }
    };

    /** Job 19: the signed copy goes out with the original headers, then the token's, and the same body. */
    @Test
    public void signingClientSendsSignedCopyOfRequest() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> seen = new ArrayList<>();
        server.createContext("/1.1/statuses", exchange -> {
            seen.add(exchange.getRequestMethod());
            seen.add(exchange.getRequestHeaders().getFirst("X-Client"));
            seen.add(exchange.getRequestHeaders().getFirst("Authorization"));
            seen.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            d client = new d(new TwitterAuthConfig("key", "secret"), new l<>(SIGNER, 7), null);
            FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();
            form.addField("status", "hello world");
            Request request = new Request("POST", "http://127.0.0.1:" + server.getAddress().getPort() + "/1.1/statuses",
                    Collections.singletonList(new Header("X-Client", "tdc")), form);

            List<Header> headers = client.a(request);
            assertEquals(Arrays.asList("X-Client", "Authorization"), Arrays.asList(headers.get(0).getName(), headers.get(1).getName()));
            assertEquals(200, client.execute(request).getStatus());
            assertEquals(Arrays.asList("POST", "tdc", "Signed POST {status=hello world}", "status=hello+world"), seen);
            assertEquals(1, request.getHeaders().size());
        } finally {
            server.stop(0);
        }
    }

    /** Job 19: form bodies parse into decoded fields; "a=b=c" and "=" are rejected. */
    @Test
    public void formBodyParsingRules() {
        d client = new d(new TwitterAuthConfig("key", "secret"), new l<>(SIGNER, 7), null);
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "");
        assertEquals(expected, client.a("a=1&b"));
        assertThrows(IllegalArgumentException.class, () -> client.a("a=b=c"));
        assertThrows(IllegalArgumentException.class, () -> client.a("="));
    }

    /** Job 20: retrofit's success and failure reach success(k) and failure(r). */
    @Test
    public void callbackAdaptsRetrofitResults() {
        List<Object> results = new ArrayList<>();
        e<String> callback = new e<String>() {
            @Override
            public void success(k<String> result) {
                results.add(result);
            }

            @Override
            public void failure(r exception) {
                results.add(exception);
            }
        };
        Response raw = new Response("http://api.example/1", 200, "OK", Collections.<Header>emptyList(), null);
        callback.success("data", raw);
        RetrofitError error = RetrofitError.networkError("http://api.example/1", new IOException("down"));
        callback.failure(error);
        assertEquals("data", ((k<?>) results.get(0)).data);
        assertSame(raw, ((k<?>) results.get(0)).response);
        assertSame(error, ((r) results.get(1)).getCause());
    }

    /** Job 21: the guest session is stored under its id before the callback sees it; failures pass on. */
    @Test
    public void guestAuthStoresSessionThenForwards() {
        Map<Long, a_2> sessions = new HashMap<>();
        m<a_2> manager = sessions::put;
        List<Object> results = new ArrayList<>();
        e<a_2> callback = new e<a_2>() {
            @Override
            public void success(k<a_2> result) {
                results.add(sessions.get(result.data.getId()) == result.data ? result.data : null);
            }

            @Override
            public void failure(r exception) {
                results.add(exception);
            }
        };
        g guest = new g(new OAuth2Service());
        guest.a(manager, callback);
        a_2 session = (a_2) results.get(0);
        assertNotNull(session.getAuthToken().getAccessToken());

        guest.a(manager, null);
        assertEquals(1, sessions.size());
        assertThrows(IllegalArgumentException.class, () -> guest.a(null, callback));
        r failure = new r("no token", null);
        guest.new a_2(manager, callback).failure(failure);
        assertSame(failure, results.get(1));
    }
}
