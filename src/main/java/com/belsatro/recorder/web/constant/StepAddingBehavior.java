/*
 * The result a step manager returns after handling a captured step.
 */
package com.belsatro.recorder.web.constant;

/** Whether a captured step is appended to the session or replaces its last step. */
public enum StepAddingBehavior {
    ADD_NEW_STEP,
    UPDATE_LAST_STEP
}
