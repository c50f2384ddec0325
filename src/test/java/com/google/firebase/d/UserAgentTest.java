/*
 * Builds a ComponentRuntime that holds two LibraryVersion set components and
 * DefaultUserAgentPublisher. It reads the user agent, registers a version with
 * GlobalLibraryVersionRegistrar and reads it again. Runnable::run runs the runtime's work on the
 * calling thread.
 */
package com.google.firebase.d;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {

    /** The user agent lists the container's library versions, then those registered globally. */
    @Test
    public void userAgentListsLibraryVersionsThenRegisteredOnes() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList(),
                Component.intoSet(LibraryVersion.create("a", "1"), LibraryVersion.class),
                Component.intoSet(LibraryVersion.create("b", "2"), LibraryVersion.class), DefaultUserAgentPublisher.component());
        UserAgentPublisher userAgent = runtime.get(UserAgentPublisher.class);
        String libraries = userAgent.getUserAgent();
        // The comparison is by set, so the order of a/1 and b/2 in the space-separated string is
        // left open.
        assertEquals(new HashSet<>(Arrays.asList("a/1", "b/2")), new HashSet<>(Arrays.asList(libraries.split(" "))));

        GlobalLibraryVersionRegistrar.getInstance().registerVersion("c", "3");
        // Registering c/3 twice still adds it only once. It is seen through the publisher fetched
        // before the registration, so the registrar is read on each getUserAgent call.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("c", "3");
        assertEquals(libraries + " c/3", userAgent.getUserAgent());
    }
}
