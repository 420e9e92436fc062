package com.kms.katalon.execution.logging;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: the output of a verification run, line by line. */
public class RecordingOutputStreamHandler {

    public enum OutputType {
        INFO, ERROR
    }

    @Getter
    @AllArgsConstructor
    public static class RecordedOutputLine {
        private String text;
        private OutputType type;
    }
}
