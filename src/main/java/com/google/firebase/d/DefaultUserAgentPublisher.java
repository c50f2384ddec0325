/*
 * Builds a user-agent string from library versions. Versions injected as a component set are
 * formatted once at construction. Versions registered globally at runtime are read and appended on
 * every getUserAgent call. component() registers the class with Firebase's component system, where
 * UserAgentPublisherFactory calls create to supply the set and the shared registrar.
 */
package com.google.firebase.d;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String userAgent;
    private final GlobalLibraryVersionRegistrar registrar;

    DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
        this.userAgent = toUserAgent(set);
        this.registrar = registrar;
    }

    /**
     * Joins entries as name/version separated by single spaces, with no trailing space. For
     * example a set of (a, 1) and (b, 2) gives a/1 b/2 in the set's iteration order. An empty set
     * gives an empty string.
     */
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion library = it.next();
            stringBuilder.append(library.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(library.getVersion());
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    public static Component<UserAgentPublisher> component() {
        // Depends on the whole set of LibraryVersion components, which the container gathers and
        // passes to create.
        return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(UserAgentPublisherFactory.getInstance()).build();
    }

    static UserAgentPublisher create(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    @Override
    public String getUserAgent() {
        Set<LibraryVersion> registered = this.registrar.getRegisteredVersions();
        // Returning early avoids appending a stray space when nothing has been registered.
        if (registered.isEmpty()) {
            return this.userAgent;
        }
        return this.userAgent + ' ' + toUserAgent(registered);
    }
}
