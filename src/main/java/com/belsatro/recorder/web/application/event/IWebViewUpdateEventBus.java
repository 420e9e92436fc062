/*
 * A publish-subscribe channel for web view update events; disposing the returned Disposable ends
 * that subscription.
 */
package com.belsatro.recorder.web.application.event;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

public interface IWebViewUpdateEventBus {

    void publishUpdateWebViewEvent(WebViewUpdateEvent event);

    Disposable subscribe(Consumer<WebViewUpdateEvent> consumer);
}
