/*
 * A read view of one session: the request naming the target test case, what was captured, the
 * ordered steps and the variables. It also holds the map that resolves a step's ast ref id to the
 * statement it continued from. The agent flag is boxed.
 */
package com.belsatro.recorder.web.domain.model;

import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.infrastructure.dto.ASTNodeWrapperAdapter;

import java.util.List;
import java.util.Map;

/** What one recording session captured, and where it is to be saved. */
public interface IWebRecordingSession {

    WebRecordingRequest getRecordingRequest();

    List<IWebCapturedObject> getCapturedObjects();

    List<IStep> getSteps();

    List<WebRecordingVariable> getVariables();

    boolean isCleanSession();

    Boolean getRecordingAgentUsedBefore();

    /** Statements of other test cases that steps were continued from, by their ast ref id. */
    Map<String, ASTNodeWrapperAdapter> getContinuedTestCaseNodeWrapperMap();
}
