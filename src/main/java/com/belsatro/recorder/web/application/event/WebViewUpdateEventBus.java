/*
 * Carries web view update events from publishers to subscribers through an RxJava PublishSubject,
 * shared as one DI-created singleton. A subscriber receives only events published after it
 * subscribes, delivered on the thread that calls publish.
 */
package com.belsatro.recorder.web.application.event;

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
public class WebViewUpdateEventBus implements IWebViewUpdateEventBus{
    private Subject<WebViewUpdateEvent> webViewUpdateEventSubject;

    @Inject
    public WebViewUpdateEventBus() {
        webViewUpdateEventSubject = PublishSubject.create();
    }

    @Override
    public void publishUpdateWebViewEvent(WebViewUpdateEvent event) {
        webViewUpdateEventSubject.onNext(event);
    }

    @Override
    public Disposable subscribe(Consumer<WebViewUpdateEvent> consumer) {
        return webViewUpdateEventSubject
                .filter(Objects::nonNull)
                .subscribe(consumer::accept);
    }
    
    /**
     * Completes the current subject, which ends every existing subscription, then installs a fresh
     * one. Earlier subscribers see no later events unless they call subscribe again.
     */
    public void close() {
        webViewUpdateEventSubject.onComplete();
        webViewUpdateEventSubject = PublishSubject.create();
    }
}
