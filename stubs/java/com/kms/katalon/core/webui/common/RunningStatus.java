package com.kms.katalon.core.webui.common;

/** Host stand-in: the running status the recorder shows for a verification run. */
public enum RunningStatus {
    NOT_RUN, RUNNING, STOP, PASSED, FAILED
}
