package com.twitter.sdk.android.core;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

/**
 * Retrofit client that sends requests through a UrlConnectionClient using the given socket
 * factory for HTTPS.
 */
public class f implements Client {
    protected final a a_5;

    public f(SSLSocketFactory sslSocketFactory) {
        this.a_5 = new a(sslSocketFactory);
    }

    @Override
    public Response execute(Request request) throws IOException {
        return a_5.execute(request);
    }

    /**
     * The underlying client; an IOException passes through unchanged, undeclared.
     */
    protected static class a extends UrlConnectionClient {
        private final SSLSocketFactory a;

        a(SSLSocketFactory sslSocketFactory) {
            this.a = sslSocketFactory;
        }

        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            HttpURLConnection connection = super.openConnection(request);
            if (a != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(a);
            }
            return connection;
        }

        @Override
        public Response execute(Request request) {
            try {
                return super.execute(request);
            } catch (IOException e) {
                throw f.<RuntimeException>rethrow$(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
