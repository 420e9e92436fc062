package com.kms.katalon.entity.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: where a test case came from. */
@Getter
@AllArgsConstructor
public enum TestCaseSource {
    WEB_RECORDER("web_recorder"),
    WEB_RECORDING_AGENT("web_recording_agent");

    private final String value;
}
