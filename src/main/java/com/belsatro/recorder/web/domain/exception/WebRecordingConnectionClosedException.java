/*
 * A checked exception for a recording connection that has closed; it carries only a message.
 */
package com.belsatro.recorder.web.domain.exception;

public class WebRecordingConnectionClosedException extends Exception {

    public WebRecordingConnectionClosedException(String message) {
        super(message);
    }
}
