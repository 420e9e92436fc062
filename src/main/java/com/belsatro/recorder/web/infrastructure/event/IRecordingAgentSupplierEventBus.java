/*
 * A publish-subscribe channel for agent supplier messages; close shuts the channel, while
 * disposing ends a single subscription.
 */
package com.belsatro.recorder.web.infrastructure.event;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

public interface IRecordingAgentSupplierEventBus {

    void publishEvent(RecordingAgentSupplierEvent event);

    Disposable subscribe(Consumer<RecordingAgentSupplierEvent> consumer);

    void close();
}
