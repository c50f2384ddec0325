package com.google.firebase.d;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {

    /** Job 18: the user agent lists the container's library versions, then those registered on d. */
    @Test
    public void userAgentListsLibraryVersionsThenRegisteredOnes() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList(),
                Component.intoSet(e.a("a", "1"), e.class), Component.intoSet(e.a("b", "2"), e.class), b.component());
        g userAgent = runtime.get(g.class);
        String libraries = userAgent.getUserAgent();
        assertEquals(new HashSet<>(Arrays.asList("a/1", "b/2")), new HashSet<>(Arrays.asList(libraries.split(" "))));

        d.getInstance().registerVersion("c", "3");
        d.getInstance().registerVersion("c", "3");
        assertEquals(libraries + " c/3", userAgent.getUserAgent());
    }
}
