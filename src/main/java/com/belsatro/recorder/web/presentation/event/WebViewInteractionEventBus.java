/*
 * Provides an in-memory, application-wide bus for web view interaction events, built on an RxJava
 * PublishSubject. Events reach only the subscribers attached when they are published. close
 * completes the current subject and swaps in a fresh one.
 */
package com.belsatro.recorder.web.presentation.event;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Creatable
@Singleton
public class WebViewInteractionEventBus implements IWebViewInteractionEventBus {

    private static final Logger logger = LoggerFactory.getLogger(WebViewInteractionEventBus.class);

    private Subject<WebViewInteractionEvent> webViewInteractionEventSubject = PublishSubject.create();

    @Inject
    public WebViewInteractionEventBus() {
    }

    @Override
    public synchronized void publishWebViewInteractionEvent(WebViewInteractionEvent event) {
        webViewInteractionEventSubject.onNext(event);
    }

    @Override
    public Disposable subscribe(Consumer<WebViewInteractionEvent> consumer) {
        // Binds to whichever subject is current at call time, so subscribers from before a close
        // receive no later events.
        return webViewInteractionEventSubject.filter(Objects::nonNull).subscribe(consumer::accept);
    }

    public synchronized void close() {
        webViewInteractionEventSubject.onComplete();
        // Replacing the completed subject lets the bus keep accepting publishes and subscriptions
        // after close.
        webViewInteractionEventSubject = PublishSubject.create();
    }
}
