package com.google.firebase.d;

/**
 * Gives the user agent made of the libraries' names and versions.
 */
public interface g {
    String getUserAgent();
}
