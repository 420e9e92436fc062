package com.kms.katalon.composer.components.event;

import org.eclipse.e4.core.services.events.IEventBroker;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: hands out the broker that the host workbench also puts in the e4 context. */
@Getter
@Setter
public class EventBrokerSingleton {
    private static final EventBrokerSingleton INSTANCE = new EventBrokerSingleton();

    private IEventBroker eventBroker;

    public static EventBrokerSingleton getInstance() {
        return INSTANCE;
    }
}
