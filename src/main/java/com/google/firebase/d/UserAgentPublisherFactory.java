/*
 * Stateless singleton factory used by the component that DefaultUserAgentPublisher.component
 * builds; each create call hands the container to DefaultUserAgentPublisher.create.
 */
package com.google.firebase.d;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class UserAgentPublisherFactory implements ComponentFactory {
    private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

    private UserAgentPublisherFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        return DefaultUserAgentPublisher.create(container);
    }
}
