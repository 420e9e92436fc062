/*
 * A payload without setters: a free-text type and string data.
 */
package com.belsatro.recorder.web.infrastructure.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A message for the recording agent supplier; written as JSON when published. */
@Getter
@AllArgsConstructor
public class RecordingAgentSupplierEvent {
    private String type;
    private String data;
}
