package com.kms.katalon.core.logging.model;

/** Host stand-in: the status of a test run. */
public class TestStatus {

    public enum TestStatusValue {
        PASSED, FAILED, ERROR, INCOMPLETE, NOT_RUN, SKIPPED
    }
}
