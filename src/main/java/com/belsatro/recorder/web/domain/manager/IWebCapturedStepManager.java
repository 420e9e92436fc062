/*
 * Two operations on captured steps. One folds a step into a session and reports whether it was
 * appended or replaced the last step. The other builds a keyword step from a platform, a name and
 * a boxed argument count.
 */
package com.belsatro.recorder.web.domain.manager;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.web.constant.StepAddingBehavior;
import com.belsatro.recorder.web.domain.model.IWebRecordingSession;

public interface IWebCapturedStepManager {

    StepAddingBehavior handleAddingCapturedStep(IWebRecordingSession recorderSession, IStep capturedStep);

    IStep createKeywordStep(KeywordPlatform platform, String keywordName, Integer argCount);
}
