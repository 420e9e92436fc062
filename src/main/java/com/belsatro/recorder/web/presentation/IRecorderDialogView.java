package com.belsatro.recorder.web.presentation;

import com.belsatro.recorder.web.presentation.dto.LogMessageType;
import com.kms.katalon.core.webui.common.RunningStatus;

/** What the recorder dialog shows of a verification run; callable from any thread. */
public interface IRecorderDialogView {

    void callAppendRunningLog(String message, LogMessageType type);

    void callClearRunningLogs();

    void callUpdateRunningStatus(RunningStatus status);
}
