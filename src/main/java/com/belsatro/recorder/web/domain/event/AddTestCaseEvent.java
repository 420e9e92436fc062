/*
 * A builder-made payload without setters that pairs the saved session with the test case entity it
 * produced; any field left unset on the builder stays null.
 */
package com.belsatro.recorder.web.domain.event;

import com.belsatro.recorder.web.domain.model.IWebRecordingSession;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import lombok.Builder;
import lombok.Getter;

/** Posted when a recording session is saved into a new test case. */
@Getter
@Builder
public class AddTestCaseEvent {
    private IWebRecordingSession recordingSession;
    private TestCaseEntity testCaseEntity;
}
