/*
 * A payload without setters whose status is free text, not an enum.
 */
package com.belsatro.recorder.web.infrastructure.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A change of the recording browser's run status. */
@Getter
@AllArgsConstructor
public class WebDriverRunnableEvent {
    private String status;
}
