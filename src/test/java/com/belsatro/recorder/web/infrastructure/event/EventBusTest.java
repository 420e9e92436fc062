/*
 * Checks two kinds of event bus: one made by injection, whose subscribers see only events
 * published after they subscribe and which takes new subscriptions after close, and the
 * RecordingAgentSupplierEventBus singleton, whose close disposes subscriptions and whose next
 * getInstance returns a new bus.
 */
package com.belsatro.recorder.web.infrastructure.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.recorder.web.application.event.WebViewUpdateEvent;
import com.belsatro.recorder.web.application.event.WebViewUpdateEventBus;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.junit.jupiter.api.Test;

class EventBusTest {

    @Test
    void diBusDeliversOnlyLaterEventsAndStaysUsableAfterClose() {
        WebViewUpdateEventBus bus = ContextInjectionFactory.make(WebViewUpdateEventBus.class, EclipseContextFactory.create());
        WebViewUpdateEvent early = new WebViewUpdateEvent("early", null);
        // Published before anyone subscribes, so it is expected to be lost.
        bus.publishUpdateWebViewEvent(early);
        List<WebViewUpdateEvent> received = new ArrayList<>();
        Disposable first = bus.subscribe(received::add);
        WebViewUpdateEvent event = new WebViewUpdateEvent("steps", 1);
        bus.publishUpdateWebViewEvent(event);

        // close disposes the first subscription; the event published right after reaches nobody,
        // and a new subscription then receives late.
        bus.close();
        assertTrue(first.isDisposed());
        bus.publishUpdateWebViewEvent(new WebViewUpdateEvent("after close", null));
        bus.subscribe(received::add);
        WebViewUpdateEvent late = new WebViewUpdateEvent("late", null);
        bus.publishUpdateWebViewEvent(late);

        // Checked right after publishing, so delivery is expected to happen within publish.
        assertEquals(List.of(event, late), received);
    }

    @Test
    void singletonBusIsRebuiltAfterCloseAndPublishesJsonWritableEvents() {
        IRecordingAgentSupplierEventBus bus = RecordingAgentSupplierEventBus.getInstance();
        List<RecordingAgentSupplierEvent> received = new ArrayList<>();
        Disposable subscription = bus.subscribe(received::add);
        RecordingAgentSupplierEvent event = new RecordingAgentSupplierEvent("AGENT_READY", "{\"port\":1}");
        bus.publishEvent(event);

        bus.close();
        assertTrue(subscription.isDisposed());
        IRecordingAgentSupplierEventBus next = RecordingAgentSupplierEventBus.getInstance();
        // A new instance, so a closed bus is never handed out again.
        assertNotSame(bus, next);
        next.subscribe(received::add);
        next.publishEvent(event);

        // The same event arrives once through each bus.
        assertEquals(List.of(event, event), received);
    }
}
