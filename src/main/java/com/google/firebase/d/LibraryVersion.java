/*
 * Immutable name and version pair, built through create, with value equality so that duplicate
 * registrations collapse when stored in sets.
 */
package com.google.firebase.d;

/**
 * A library's name and version, as it appears in the user agent. Equal by both, since it lives in
 * sets.
 */
public final class LibraryVersion {
    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        // Dereferences both fields, so instances must be created with non-null name and version.
        return o instanceof LibraryVersion && libraryName.equals(((LibraryVersion) o).libraryName)
                && version.equals(((LibraryVersion) o).version);
    }

    @Override
    public int hashCode() {
        // Combines both fields, matching equals, so equal pairs always hash alike.
        return libraryName.hashCode() * 31 + version.hashCode();
    }
}
