package com.twitter.sdk.android.core;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Abstract Callback class that converts {@code retrofit.RetrofitError} to {@link r}.
 *
 * @param <T>  The model which is parsed by retrofit.
 */
public abstract class e<T> implements Callback<T> {

    /**
     * Successful HTTP response.
     *
     * @param result A {@link k} containing the parsed body response from the server,
     * along with the raw HTTP response.
     */
    public abstract void success(k<T> result);

    /**
     * Unsuccessful HTTP response.
     *
     * @param exception the converted error.
     */
    public abstract void failure(r exception);

    /**
     * Don't use this method, instead use {@code success(k<T> result)}.
     */
    @Override
    public final void success(T model, Response response) {
        // Wraps model and raw response into one result for the single-argument callback.
        success(new k<T>(model, response));
    }

    /**
     * Don't use this method, instead use {@code failure(r exception)}.
     */
    @Override
    public final void failure(RetrofitError error) {
        // Converts the RetrofitError before passing it on. Both overrides are final, so subclasses
        // implement only the single-argument forms.
        failure(o.convert(error));
    }

}
