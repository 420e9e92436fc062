/*
 * Holds a lazily created shared bus for web socket events, passing each published event through an
 * RxJava PublishSubject to the subscribers attached at that moment.
 */
package com.belsatro.recorder.web.infrastructure.event;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketEventBus implements IWebSocketEventBus {

    private static final Logger logger = LoggerFactory.getLogger(WebSocketEventBus.class);

    private final PublishSubject<WebSocketEvent> eventPublisher;
    private static IWebSocketEventBus INSTANCE;

    public static synchronized IWebSocketEventBus getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebSocketEventBus();
        }
        return INSTANCE;
    }

    private WebSocketEventBus() {
        this.eventPublisher = PublishSubject.create();
    }

    /**
     * Once closed, this bus delivers nothing further. INSTANCE is reset only under the class lock
     * that getInstance also takes, so a later getInstance builds a new bus, and old holders must
     * fetch it and resubscribe.
     */
    @Override
    public void close() {
        eventPublisher.onComplete();
        // Only this bus is cleared: a newer one stays the instance.
        synchronized (WebSocketEventBus.class) {
            if (INSTANCE == this) {
                INSTANCE = null;
            }
        }
        logger.trace("WebSocketEventBus closed");
    }

    @Override
    public void publishEvent(WebSocketEvent event) {
        eventPublisher.onNext(event);
    }

    @Override
    public Disposable subscribe(Consumer<WebSocketEvent> consumer) {
        return eventPublisher.filter(Objects::nonNull).subscribe(consumer::accept);

    }
}
