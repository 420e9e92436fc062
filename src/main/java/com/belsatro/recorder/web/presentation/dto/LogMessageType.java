/*
 * The severity tag shown in brackets before each running log line.
 */
package com.belsatro.recorder.web.presentation.dto;

/** The type of a running log line; holds every name of the host's output type. */
public enum LogMessageType {
    INFO,
    ERROR
}
