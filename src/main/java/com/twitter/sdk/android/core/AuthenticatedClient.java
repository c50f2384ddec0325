/*
 * Retrofit client that signs each request. execute rebuilds the request with headers from
 * getAuthHeaders. That passes the method, URL, config, session and any form-encoded POST
 * parameters to RequestHeaders, whose token produces the auth headers. Form parameters are read by
 * writing the body into a buffer and parsing it with getParameters. The signed request then runs
 * through the inherited SslClient, so the socket factory given to the superclass still applies.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.RequestHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.FormUrlEncodedTypedOutput;
import retrofit.mime.TypedOutput;

/**
 * Adds OAuth headers to every outgoing request before passing it on for execution.
 */
public class AuthenticatedClient extends DefaultClient {
    private final TwitterAuthConfig authConfig;
    private final Session session;

    /**
     * session must be non-null, because RequestHeaders calls its getAuthToken for every request
     * this client signs.
     */
    public AuthenticatedClient(TwitterAuthConfig authConfig, Session session, SSLSocketFactory sslSocketFactory) {
        super(sslSocketFactory);
        this.authConfig = authConfig;
        this.session = session;
    }

    /**
     * Decodes a URL-encoded string with the given encoding.
     */
    protected String urlDecode(String s, String enc)
    {
        // Turns the checked UnsupportedEncodingException into an unchecked one.
        try {
            return URLDecoder.decode(s, enc);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("bad parameter encoding");
        }
    }

    /**
     * Returns the request headers with the OAuth headers for the request added.
     */
    protected List<Header> getAuthHeaders(Request request) {
        // The null is RequestHeaders' callback argument, which its constructor does not store.
        RequestHeaders signer = new RequestHeaders(
                request.getMethod(),
                request.getUrl(),
                authConfig,
                session,
                null,
                getPostParams(request)
        );

        // Works on a copy, so the request's own header list is untouched. The signer's headers are
        // appended after the original ones.
        List<Header> headers = new ArrayList<Header>(request.getHeaders());
        Map<String, String> map = signer.getHeaders();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Appends without replacing, so a header name already on the request is sent twice.
            headers.add(new Header(entry.getKey(),entry.getValue()));
        }
        return headers;
    }
    /**
     * Parses a form body, e.g. "a=1&b" into {a=1, b=""}. Both key and value are URL-decoded as
     * UTF-8, and a repeated key keeps its last value.
     */
    protected Map<String,String> getParameters(String body) {
        Map<String,String> params = new HashMap<String,String>();
        Scanner scanner = new Scanner(body).useDelimiter("&");
        while(scanner.hasNext()) {
            // A bare key b and a key with nothing after it, a=, both split to one part, so both
            // get the empty value below.
            String[] keyVal = scanner.next().split("=");
            // Rejects "a=b=c" (three parts) and "=" (split drops trailing empties, leaving zero
            // parts).
            if (keyVal.length == 0 || keyVal.length > 2) {
                throw new IllegalArgumentException("bad parameter");
            }
            // URLDecoder turns + into a space and percent escapes into characters; a malformed
            // escape makes it throw IllegalArgumentException.
            final String key = urlDecode(keyVal[0], "UTF-8");
            String value = "";
            if(keyVal.length == 2) {
                value = urlDecode(keyVal[1], "UTF-8");
            }
            params.put(key, value);
        }
        // Read-only result; getPostParams copies it into its own sorted map.
        return Collections.unmodifiableMap(params);
    }
    /**
     * Only a POST with a form-encoded body adds entries. Any other method or body gives an empty
     * map. TreeMap keeps the keys sorted.
     */
    protected Map<String,String> getPostParams(Request request) {
        // For example a POST form body b=2&a=x%20y yields a mapped to x y and b mapped to 2,
        // ordered by key.
        Map<String,String> bodyParams = new TreeMap<String, String>();

        // Uppercasing with a fixed locale makes post match as well, whatever the device's default
        // locale is.
        if("POST".equals(request.getMethod().toUpperCase(Locale.US))) {
            TypedOutput output = request.getBody();
            if(output instanceof FormUrlEncodedTypedOutput) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Serializes the body into memory only to read its parameters; execute still
                    // sends the same body object.
                    output.writeTo(out);
                    String encoded = out.toString("UTF-8");
                    if(encoded.length() > 0) {
                        bodyParams.putAll(getParameters(encoded));
                    }
                } catch (IOException e) {
                    // Rethrown unchecked because this method declares no IOException.
                    throw rethrowUnchecked(e);
                }
            }
        }
        return bodyParams;
    }

    @Override
    public Response execute(Request request) {
        // Builds a new request with the signed headers and the same body; the original request is
        // not modified.
        Request signedRequest = new Request(
                request.getMethod(),
                request.getUrl(),
                getAuthHeaders(request),
                request.getBody()
        );
        // client is the inherited SslClient, whose execute lets an IOException escape even though
        // this override declares none.
        return client.execute(signedRequest);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the checked exception escapes without a throws clause. The return
        // type only lets callers write "throw rethrowUnchecked(e)".
        throw (T) thrown;
    }
}
