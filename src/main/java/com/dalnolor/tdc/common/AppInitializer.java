/*
 * Keeps one eagerly created instance whose synchronized init checks for existing Firebase apps
 * first, so repeated or concurrent calls set up the default app at most once.
 */
package com.dalnolor.tdc.common;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * One-time application set-up: the default FirebaseApp that FirebaseInstanceId and messaging need.
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Initialises the default FirebaseApp from the app's resources, once.
     */
    public synchronized void init(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            // Passes the application context, not the context init was given.
            FirebaseApp.initializeApp(context.getApplicationContext());
        }
    }
}
