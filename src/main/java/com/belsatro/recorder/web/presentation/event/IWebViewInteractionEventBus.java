/*
 * Publish-subscribe contract for web view interactions; each subscription returns a Disposable
 * that ends it.
 */
package com.belsatro.recorder.web.presentation.event;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

public interface IWebViewInteractionEventBus {

    void publishWebViewInteractionEvent(WebViewInteractionEvent event);

    Disposable subscribe(Consumer<WebViewInteractionEvent> consumer);
}
