/*
 * Provides a lazily created shared bus that relays web driver runnable events through an RxJava
 * PublishSubject to the subscribers attached at publish time, on the publishing thread.
 */
package com.belsatro.recorder.web.infrastructure.event;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebDriverRunnableEventBus implements IWebDriverRunnableEventBus {

    private static final Logger logger = LoggerFactory.getLogger(WebDriverRunnableEventBus.class);

    private final PublishSubject<WebDriverRunnableEvent> eventPublisher;
    private static IWebDriverRunnableEventBus INSTANCE;

    public static synchronized IWebDriverRunnableEventBus getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebDriverRunnableEventBus();
        }
        return INSTANCE;
    }

    private WebDriverRunnableEventBus() {
        this.eventPublisher = PublishSubject.create();
    }

    /**
     * Completing the subject ends all current subscriptions. The instance is cleared under the
     * class lock that getInstance also holds, so the next getInstance returns a new, empty bus and
     * earlier subscribers must subscribe to it again.
     */
    @Override
    public void close() {
        eventPublisher.onComplete();
        // Only this bus is cleared: a newer one stays the instance.
        synchronized (WebDriverRunnableEventBus.class) {
            if (INSTANCE == this) {
                INSTANCE = null;
            }
        }
        logger.trace("WebDriverRunnableEventBus closed");
    }

    @Override
    public void publishEvent(WebDriverRunnableEvent event) {
        eventPublisher.onNext(event);
    }

    @Override
    public Disposable subscribe(Consumer<WebDriverRunnableEvent> consumer) {
        return eventPublisher.filter(Objects::nonNull).subscribe(consumer::accept);

    }
}
