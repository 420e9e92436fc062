/*
 * A publish-subscribe channel for raw engine messages; the returned Disposable ends one
 * subscription.
 */
package com.belsatro.recorder.web.infrastructure.event;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

public interface IWebSocketEventBus {

    void publishEvent(WebSocketEvent event);

    Disposable subscribe(Consumer<WebSocketEvent> consumer);

    void close();
}
