/*
 * A builder-made payload without setters for a script save. It carries the session, the chosen way
 * to resolve object repository conflicts, and the override flag, boxed so it can hold null.
 */
package com.belsatro.recorder.web.domain.event;

import com.belsatro.recorder.web.domain.model.IWebRecordingSession;
import com.kms.katalon.objectspy.dialog.SaveToObjectRepositoryDialog;

import lombok.Builder;
import lombok.Getter;

/** Posted when a recording session's script is saved; a null override flag means a new test case. */
@Getter
@Builder
public class SaveScriptEvent {
    private IWebRecordingSession recordingSession;
    private SaveToObjectRepositoryDialog.ConflictOptions conflictOption;
    private Boolean shouldOverrideTestCase;
}
