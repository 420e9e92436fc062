/*
 * Routes execution events from the shared event broker into the recorder dialog view. The
 * constructor subscribes this one handler to four topics, and handleEvent dispatches on the topic
 * string. For log lines and finish events it unwraps the payload stored under the broker's DATA
 * key and maps it to the view's own enum types. A start event clears the log and then marks the
 * run as RUNNING, and a stop event marks it as STOP. removeListener undoes the subscriptions.
 */
package com.belsatro.recorder.web.presentation.event;

import com.belsatro.recorder.web.presentation.IRecorderDialogView;
import com.belsatro.recorder.web.presentation.dto.LogMessageType;
import com.kms.katalon.composer.components.event.EventBrokerSingleton;
import com.kms.katalon.core.logging.model.TestStatus;
import com.kms.katalon.core.webui.common.RunningStatus;
import com.kms.katalon.execution.logging.RecordingOutputStreamHandler;

import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

@Creatable
public class RunStepsLogEventHandler implements EventHandler, IRunStepsLogEventHandler {

    @Inject
    private IEventBroker eventBroker;

    @Inject
    private IRecorderDialogView recorderDialogView;

    @Inject
    public RunStepsLogEventHandler() {
        registerEventListeners();
    }

    private void registerEventListeners() {

        // Field injection has not happened yet while the constructor runs, so use the shared broker
        if (eventBroker == null) {
            eventBroker = EventBrokerSingleton.getInstance().getEventBroker();
        }

        eventBroker.subscribe("WEBUI_VERIFICATION/LOG_UPDATED", this);
        eventBroker.subscribe("WEBUI_VERIFICATION/EXECUTION_FINISHED", this);
        eventBroker.subscribe("WEBUI_VERIFICATION/START_EXECUTION", this);
        eventBroker.subscribe("WEBUI_VERIFICATION/STOP_EXECUTION", this);
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.getTopic()) {
            case "WEBUI_VERIFICATION/LOG_UPDATED":
                // The LOG_UPDATED payload must be a RecordedOutputLine; any other type fails this
                // cast with a ClassCastException.
                RecordingOutputStreamHandler.RecordedOutputLine output = (RecordingOutputStreamHandler.RecordedOutputLine) getObject(event);
                recorderDialogView.callAppendRunningLog(output.getText(), toLogMessageType(output.getType()));
                break;
            case "WEBUI_VERIFICATION/EXECUTION_FINISHED":
                TestStatus.TestStatusValue status = (TestStatus.TestStatusValue) getObject(event);
                RunningStatus runningStatus = toRunningStatus(status);
                recorderDialogView.callUpdateRunningStatus(runningStatus);
                break;
            case "WEBUI_VERIFICATION/START_EXECUTION":
                // Clearing comes before the RUNNING status so the new run's log starts empty.
                recorderDialogView.callClearRunningLogs();
                recorderDialogView.callUpdateRunningStatus(RunningStatus.RUNNING);
                break;
            case "WEBUI_VERIFICATION/STOP_EXECUTION":
                recorderDialogView.callUpdateRunningStatus(RunningStatus.STOP);
                break;
        }
    }

    @Override
    public void removeListener() {
        // One call removes all four topic subscriptions, because each one registered this same
        // handler instance.
        this.eventBroker.unsubscribe(this);
    }

    private Object getObject(Event event) {
        return event.getProperty(IEventBroker.DATA);
    }

    private LogMessageType toLogMessageType(RecordingOutputStreamHandler.OutputType outputType) {
        // Maps by constant name, so LogMessageType needs a constant spelled exactly like each
        // OutputType; a missing name throws IllegalArgumentException.
        return LogMessageType.valueOf(outputType.toString());
    }

    /**
     * Collapses test outcomes into view states: SKIPPED or INCOMPLETE gives STOP, FAILED or ERROR
     * gives FAILED, and any other value gives NOT_RUN.
     */
    private RunningStatus toRunningStatus(TestStatus.TestStatusValue status) {
        RunningStatus runningStatus;
        switch (status) {
            case PASSED:
                runningStatus = RunningStatus.PASSED;
                break;
            case SKIPPED:
            case INCOMPLETE:
                runningStatus = RunningStatus.STOP;
                break;
            case FAILED:
            case ERROR:
                runningStatus = RunningStatus.FAILED;
                break;
            default:
                runningStatus = RunningStatus.NOT_RUN;
        }
        return runningStatus;
    }
}
