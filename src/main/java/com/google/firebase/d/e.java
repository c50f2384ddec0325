package com.google.firebase.d;

/**
 * A library's name and version, as it appears in the user agent. Equal by both, since it lives in
 * sets.
 */
public final class e {
    private final String a;
    private final String b;

    private e(String libraryName, String version) {
        this.a = libraryName;
        this.b = version;
    }

    public static e a(String libraryName, String version) {
        return new e(libraryName, version);
    }

    public String getLibraryName() {
        return a;
    }

    public String getVersion() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof e && a.equals(((e) o).a) && b.equals(((e) o).b);
    }

    @Override
    public int hashCode() {
        return a.hashCode() * 31 + b.hashCode();
    }
}
