/*
 * A payload without setters, holding one flag, published on the recording connection bus.
 */
package com.belsatro.recorder.web.domain.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Tells whether the recording engine is connected. */
@Getter
@AllArgsConstructor
public class WebRecordingConnectionEvent {
    private boolean connected;
}
