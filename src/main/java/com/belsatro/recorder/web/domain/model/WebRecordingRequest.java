/*
 * A mutable holder for the single request setting, the target test case id.
 */
package com.belsatro.recorder.web.domain.model;

import lombok.Getter;
import lombok.Setter;

/** The request that opened a recording session; a blank test case id records into a new test case. */
@Getter
@Setter
public class WebRecordingRequest {
    private String testCaseId;
}
