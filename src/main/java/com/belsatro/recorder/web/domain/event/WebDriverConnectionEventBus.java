/*
 * Broadcasts web driver connection events to subscribers over an RxJava PublishSubject held in a
 * single DI-created instance. Events reach only the subscribers attached when publishEvent runs,
 * on the publishing thread.
 */
package com.belsatro.recorder.web.domain.event;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.e4.core.di.annotations.Creatable;

@Creatable
@Singleton
public class WebDriverConnectionEventBus implements IWebDriverConnectionEventBus {

    private PublishSubject<WebDriverConnectionEvent> eventPublisher;
    
    @Inject   
    public WebDriverConnectionEventBus() {
        eventPublisher = PublishSubject.create();
    }
    
    @Override
    public void publishEvent(WebDriverConnectionEvent event) {
        eventPublisher.onNext(event);
    }

    @Override
    public Disposable subscribe(Consumer<WebDriverConnectionEvent> consumer) {
        return eventPublisher.filter(Objects::nonNull).subscribe(consumer::accept);
    }
    
    /**
     * Ends all current subscriptions and swaps in a new subject, so consumers must resubscribe to
     * get events published after close.
     */
    public void close() {
        eventPublisher.onComplete();
        eventPublisher = PublishSubject.create();
    }
}
