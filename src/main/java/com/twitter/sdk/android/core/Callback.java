package com.twitter.sdk.android.core;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Abstract Callback class that converts {@code retrofit.RetrofitError} to {@link TwitterException}.
 *
 * @param <T>  The model which is parsed by retrofit.
 */
public abstract class Callback<T> implements retrofit.Callback<T> {

    /**
     * Successful HTTP response.
     *
     * @param result A {@link Result} containing the parsed body response from the server,
     * along with the raw HTTP response.
     */
    public abstract void success(Result<T> result);

    /**
     * Unsuccessful HTTP response.
     *
     * @param exception the converted error.
     */
    public abstract void failure(TwitterException exception);

    /**
     * Don't use this method, instead use {@code success(Result<T> result)}.
     */
    @Override
    public final void success(T model, Response response) {
        // Wraps model and raw response into one result for the single-argument callback.
        success(new Result<T>(model, response));
    }

    /**
     * Don't use this method, instead use {@code failure(TwitterException exception)}.
     */
    @Override
    public final void failure(RetrofitError error) {
        // Converts the RetrofitError before passing it on. Both overrides are final, so subclasses
        // implement only the single-argument forms.
        failure(ErrorConverter.convert(error));
    }

}
