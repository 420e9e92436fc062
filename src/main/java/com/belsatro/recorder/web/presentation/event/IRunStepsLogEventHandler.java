/*
 * A handler for step-run log events that can detach its listener.
 */
package com.belsatro.recorder.web.presentation.event;

public interface IRunStepsLogEventHandler {

    void removeListener();
}
