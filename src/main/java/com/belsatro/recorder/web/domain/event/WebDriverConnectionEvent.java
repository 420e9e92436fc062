/*
 * A payload without setters, holding one flag, published on the driver connection bus.
 */
package com.belsatro.recorder.web.domain.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Tells whether the recording browser's driver is connected. */
@Getter
@AllArgsConstructor
public class WebDriverConnectionEvent {
    private boolean connected;
}
