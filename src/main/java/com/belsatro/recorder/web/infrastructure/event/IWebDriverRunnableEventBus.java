/*
 * A publish-subscribe channel for changes in the browser's run status, with close to shut it down.
 */
package com.belsatro.recorder.web.infrastructure.event;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

public interface IWebDriverRunnableEventBus {

    void publishEvent(WebDriverRunnableEvent event);

    Disposable subscribe(Consumer<WebDriverRunnableEvent> consumer);

    void close();
}
