package com.google.firebase.d;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class c implements ComponentFactory {
    private static final c a = new c();

    private c() {
    }

    public static ComponentFactory lambdaFactory$() {
        return a;
    }

    @Override
    public Object create(ComponentContainer container) {
        return b.access$700(container);
    }
}
