/*
 * A checked exception for a failed session save; it carries only a message.
 */
package com.belsatro.recorder.web.domain.exception;

public class WebRecordingSaveException extends Exception {

    public WebRecordingSaveException(String message) {
        super(message);
    }
}
