/*
 * Retrofit Client that hands every request to a nested UrlConnectionClient subclass. The subclass
 * installs the given SSLSocketFactory on HTTPS connections and lets IOException escape without
 * declaring it. Subclasses such as AuthenticatedClient reach it through the protected client
 * field.
 */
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
public class DefaultClient implements Client {
    protected final SslClient client;

    /**
     * A null factory is allowed; connections then keep their default socket factory.
     */
    public DefaultClient(SSLSocketFactory sslSocketFactory) {
        this.client = new SslClient(sslSocketFactory);
    }

    @Override
    public Response execute(Request request) throws IOException {
        return client.execute(request);
    }

    /**
     * The underlying client; an IOException passes through unchanged, undeclared.
     */
    protected static class SslClient extends UrlConnectionClient {
        private final SSLSocketFactory sslSocketFactory;

        SslClient(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
        }

        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            HttpURLConnection connection = super.openConnection(request);
            // Only HTTPS connections take a socket factory, so plain HTTP connections pass through
            // unchanged.
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            return connection;
        }

        @Override
        public Response execute(Request request) {
            try {
                return super.execute(request);
            } catch (IOException e) {
                // Throws the same IOException object, unwrapped, even though this override
                // declares nothing.
                throw rethrowUnchecked(e);
            }
        }
    }

    /**
     * The cast to T is erased, so a checked exception can be thrown from a method with no throws
     * clause for it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
