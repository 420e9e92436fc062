/*
 * A publish-subscribe channel for driver connection changes; the returned Disposable ends one
 * subscription.
 */
package com.belsatro.recorder.web.domain.event;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

public interface IWebDriverConnectionEventBus {

    void publishEvent(WebDriverConnectionEvent event);

    Disposable subscribe(Consumer<WebDriverConnectionEvent> consumer);
}
