/*
 * The single entry point for saving a whole session; failures propagate as exceptions, apart from
 * the boolean result.
 */
package com.belsatro.recorder.web.infrastructure;

import com.belsatro.recorder.web.domain.model.IWebRecordingSession;

public interface IWebRecordingSessionService {

    /** Returns false when the user cancels, true once the session is saved. */
    Boolean save(IWebRecordingSession recordingSession) throws Exception;
}
