package com.kms.katalon.composer.components.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Host stand-in for the platform's event broker, which needs OSGi EventAdmin: send delivers at once
 * on the caller's thread, post on one background thread. Topics match exactly.
 */
public class HostEventBroker implements IEventBroker {

    private final List<Map.Entry<String, EventHandler>> subscriptions = new CopyOnWriteArrayList<>();

    private final ExecutorService postThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "event-broker-post");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public boolean send(String topic, Object data) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(DATA, data);
        Event event = new Event(topic, properties);
        subscriptions.stream().filter(s -> s.getKey().equals(topic)).forEach(s -> s.getValue().handleEvent(event));
        return true;
    }

    @Override
    public boolean post(String topic, Object data) {
        postThread.execute(() -> send(topic, data));
        return true;
    }

    @Override
    public boolean subscribe(String topic, EventHandler eventHandler) {
        subscriptions.add(Map.entry(topic, eventHandler));
        return true;
    }

    @Override
    public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {
        // Filter and headless are ignored and handlers run on the sending thread, unlike the
        // Eclipse broker, which applies the filter and, unless headless, delivers on the UI
        // thread.
        return subscribe(topic, eventHandler);
    }

    @Override
    public boolean unsubscribe(EventHandler eventHandler) {
        return subscriptions.removeIf(s -> s.getValue() == eventHandler);
    }
}
