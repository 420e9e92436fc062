/*
 * A wrapper without setters around one raw message string, left unparsed.
 */
package com.belsatro.recorder.web.infrastructure.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A message received from the recording engine's web socket. */
@Getter
@AllArgsConstructor
public class WebSocketEvent {
    private String message;
}
