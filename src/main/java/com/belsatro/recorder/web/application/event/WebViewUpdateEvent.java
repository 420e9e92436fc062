/*
 * An untyped payload: the type is free text and the data is any object, so publisher and receiver
 * must agree on both.
 */
package com.belsatro.recorder.web.application.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Asks the recorder's web view to update: what to update, with its data. */
@Getter
@AllArgsConstructor
public class WebViewUpdateEvent {
    private String type;
    private Object data;
}
