/*
 * Mutable session state. Collections start empty and both flags start false, so a new session
 * reports no captures, no steps and no variables until they are added.
 */
package com.belsatro.recorder.web.domain.model;

import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.infrastructure.dto.ASTNodeWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WebRecordingSession implements IWebRecordingSession {
    private WebRecordingRequest recordingRequest = new WebRecordingRequest();
    private List<IWebCapturedObject> capturedObjects = new ArrayList<>();
    private List<IStep> steps = new ArrayList<>();
    private List<WebRecordingVariable> variables = new ArrayList<>();
    private boolean cleanSession;
    /**
     * Boxed but set to false, so the getter returns null only after null is set explicitly.
     */
    private Boolean recordingAgentUsedBefore = false;
    private Map<String, ASTNodeWrapperAdapter> continuedTestCaseNodeWrapperMap = new HashMap<>();
}
