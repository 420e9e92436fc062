/*
 * A publish-subscribe channel for engine connection changes; unlike the driver connection bus, it
 * also has close to shut the channel down.
 */
package com.belsatro.recorder.web.domain.event;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

public interface IWebRecordingConnectionEventBus {

    void publishEvent(WebRecordingConnectionEvent event);

    Disposable subscribe(Consumer<WebRecordingConnectionEvent> consumer);

    void close();
}
