package com.google.firebase.d;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class b implements g {
    private final String a;
    private final d b_3;

    b(Set<e> set, d registrar) {
        this.a = a(set);
        this.b_3 = registrar;
    }

    private static String a(Set<e> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            e library = (e) it.next();
            stringBuilder.append(library.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(library.getVersion());
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    public static Component<g> component() {
        return Component.builder(g.class).add(Dependency.setOf(e.class)).factory(c.lambdaFactory$()).build();
    }

    static g access$700(ComponentContainer container) {
        return new b(container.setOf(e.class), d.getInstance());
    }

    @Override
    public String getUserAgent() {
        if (this.b_3.a().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + a(this.b_3.a());
    }
}
