package com.kms.katalon.composer.webui.recorder.constants;

/** Host stand-in: the recorder's UI strings. */
public class ComposerWebuiRecorderMessageConstants {
    public static final String DIA_APPEND_TEST_CASE_SCRIPT =
            "Do you want to append the recorded steps to test case ''{0}'' or replace its steps?";
    public static final String DIA_CONFIRM_APPEND_TEST_CASE_SCRIPT = "Append";
    public static final String DIA_CONFIRM_REPLACE_TEST_CASE_SCRIPT = "Replace";
    public static final String HAND_ERROR_MSG_CANNOT_GEN_TEST_STEPS = "Cannot generate test steps.";
    public static final String JOB_GENERATE_SCRIPT_MESSAGE = "Generating test script...";
}
