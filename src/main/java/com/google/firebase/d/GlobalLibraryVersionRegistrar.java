/*
 * Process-wide registry of library versions, created lazily by double-checked locking on a
 * volatile field. Registration and snapshot reads both lock the set, so DefaultUserAgentPublisher
 * can read while other code registers.
 */
package com.google.firebase.d;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GlobalLibraryVersionRegistrar {
    private static volatile GlobalLibraryVersionRegistrar instance = null;
    private final Set<LibraryVersion> versions = new HashSet<>();

    public static GlobalLibraryVersionRegistrar getInstance() {
        // Reads the volatile field once into a local, so the common path after creation makes one
        // volatile read.
        GlobalLibraryVersionRegistrar localInstance = instance;
        if (localInstance == null) {
            synchronized (GlobalLibraryVersionRegistrar.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new GlobalLibraryVersionRegistrar();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    GlobalLibraryVersionRegistrar() {
    }

    Set<LibraryVersion> getRegisteredVersions() {
        synchronized (this.versions) {
            // Copies under the lock and wraps the copy read-only, so callers iterate a snapshot
            // that later registrations don't change.
            return Collections.unmodifiableSet(new HashSet<>(this.versions));
        }
    }

    public void registerVersion(String libraryName, String version) {
        synchronized (this.versions) {
            // A repeated name and version pair is kept once, through LibraryVersion's equality.
            this.versions.add(LibraryVersion.create(libraryName, version));
        }
    }
}
