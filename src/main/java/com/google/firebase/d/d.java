package com.google.firebase.d;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class d {
    private static volatile d b = null;
    private final Set<e> a = new HashSet();

    public static d getInstance() {
        d instance = b;
        if (instance == null) {
            synchronized (d.class) {
                instance = b;
                if (instance == null) {
                    instance = new d();
                    b = instance;
                }
            }
        }
        return instance;
    }

    d() {
    }

    Set<e> a() {
        Set<e> unmodifiableSet;
        synchronized (this.a) {
            unmodifiableSet = Collections.unmodifiableSet(new HashSet<>(this.a));
        }
        return unmodifiableSet;
    }

    public void registerVersion(String str, String str2) {
        synchronized (this.a) {
            Set set = this.a;
            e entry = e.a(str, str2);
            set.add(entry);
        }
    }
}
