/*
 * Lazily creates one shared bus for recording agent supplier events and relays them through an
 * RxJava PublishSubject. getInstance and close both lock the class, so after close the next
 * getInstance call builds a fresh bus. Callers still holding the old reference keep a completed
 * subject whose subscribers get no more events.
 */
package com.belsatro.recorder.web.infrastructure.event;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingAgentSupplierEventBus implements IRecordingAgentSupplierEventBus {

    private static final Logger logger = LoggerFactory.getLogger(RecordingAgentSupplierEventBus.class);

    private final PublishSubject<RecordingAgentSupplierEvent> eventPublisher;
    private static IRecordingAgentSupplierEventBus INSTANCE;

    public static synchronized IRecordingAgentSupplierEventBus getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RecordingAgentSupplierEventBus();
        }
        return INSTANCE;
    }

    private RecordingAgentSupplierEventBus() {
        this.eventPublisher = PublishSubject.create();
    }

    @Override
    public void close() {
        eventPublisher.onComplete();
        // Only this bus is cleared: a newer one stays the instance.
        synchronized (RecordingAgentSupplierEventBus.class) {
            if (INSTANCE == this) {
                INSTANCE = null;
            }
        }
        logger.trace("RecordingAgentSupplierEventBus closed");
    }

    @Override
    public void publishEvent(RecordingAgentSupplierEvent event) {
        try {
            // Each publish serializes the event to JSON for the trace log even when trace logging
            // is off, because the arguments are built before the call. A serialization failure is
            // rethrown as a RuntimeException, and the event is then not emitted.
            logger.trace("Publishing RecordingAgentSupplierEvent | type = {} | event =  {}", event.getClass().getSimpleName(), new ObjectMapper().writeValueAsString(event));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        eventPublisher.onNext(event);
    }

    @Override
    public Disposable subscribe(Consumer<RecordingAgentSupplierEvent> consumer) {
        return eventPublisher.filter(Objects::nonNull).subscribe(consumer::accept);
    }

}
