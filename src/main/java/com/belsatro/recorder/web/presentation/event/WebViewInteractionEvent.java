/*
 * Holds an action name and an untyped payload, set only by the generated all-arguments
 * constructor.
 */
package com.belsatro.recorder.web.presentation.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** An interaction of the user with the recorder's web view, with its data. */
@Getter
@AllArgsConstructor
public class WebViewInteractionEvent {
    private String action;
    private Object data;
}
