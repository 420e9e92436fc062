/*
 * Fans out web recording connection events to subscribers through an RxJava PublishSubject in a DI
 * singleton. publishEvent delivers synchronously, on the caller's thread, to the subscribers
 * attached at that moment.
 */
package com.belsatro.recorder.web.domain.event;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.e4.core.di.annotations.Creatable;

@Creatable
@Singleton
public class WebRecordingConnectionEventBus implements IWebRecordingConnectionEventBus {

    private Subject<WebRecordingConnectionEvent> eventPublisher;

    @Inject
    public WebRecordingConnectionEventBus() {
        eventPublisher = PublishSubject.create();
    }

    @Override
    public void publishEvent(WebRecordingConnectionEvent event) {
        eventPublisher.onNext(event);
    }

    @Override
    public Disposable subscribe(Consumer<WebRecordingConnectionEvent> consumer) {
        return eventPublisher
                .filter(Objects::nonNull)
                .subscribe(consumer::accept);
    }

    /**
     * After onComplete ends the existing subscriptions, a new subject replaces the old one, so the
     * bus keeps working but old consumers have to subscribe again to hear later events.
     */
    @Override
    public void close() {
        eventPublisher.onComplete();
        eventPublisher = PublishSubject.create();
    }
}
