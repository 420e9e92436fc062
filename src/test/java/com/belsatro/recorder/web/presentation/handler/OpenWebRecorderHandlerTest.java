package com.belsatro.recorder.web.presentation.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.recorder.core.infrastructure.IKeywordDefinitionProvider;
import com.belsatro.recorder.core.infrastructure.ITestCaseService;
import com.belsatro.recorder.core.infrastructure.IVariableService;
import com.belsatro.recorder.web.application.event.IWebViewUpdateEventBus;
import com.belsatro.recorder.web.domain.event.IWebDriverConnectionEventBus;
import com.belsatro.recorder.web.domain.event.IWebRecordingConnectionEventBus;
import com.belsatro.recorder.web.domain.manager.IWebCapturedStepManager;
import com.belsatro.recorder.web.infrastructure.IWebCapturedStepService;
import com.belsatro.recorder.web.infrastructure.IWebRecordingSessionService;
import com.belsatro.recorder.web.presentation.IRecorderDialogView;
import com.belsatro.recorder.web.presentation.event.IWebViewInteractionEventBus;
import com.kms.katalon.composer.HostWorkbench;
import com.kms.katalon.core.logging.model.TestStatus.TestStatusValue;
import com.kms.katalon.execution.logging.RecordingOutputStreamHandler.OutputType;
import com.kms.katalon.execution.logging.RecordingOutputStreamHandler.RecordedOutputLine;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenWebRecorderHandlerTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so scripts saved in one
     * test never reach another.
     */
    @TempDir
    File project;

    private final Display display = Display.getDefault();
    private IEventBroker eventBroker;
    private IEclipseContext recorderContext;
    private Shell recorderShell;

    @BeforeEach
    void openRecorder() {
        IEclipseContext hostContext = HostWorkbench.createContext(display, project);
        eventBroker = hostContext.get(IEventBroker.class);
        recorderContext = HostWorkbench.openWebRecorder(hostContext);
        // The view is cast to a JFace Window to reach its shell, so the cast throws if the view
        // that is registered is not a Window.
        recorderShell = ((Window) recorderContext.get(IRecorderDialogView.class)).getShell();
    }

    @Test
    void startWiresServicesAndDialogShowsTheRunLog() {
        for (Class<?> type : List.of(IKeywordDefinitionProvider.class, ITestCaseService.class, IVariableService.class,
                IWebCapturedStepService.class, IWebCapturedStepManager.class, IWebRecordingSessionService.class,
                IWebViewUpdateEventBus.class, IWebViewInteractionEventBus.class, IWebDriverConnectionEventBus.class,
                IWebRecordingConnectionEventBus.class)) {
            // The type's simple name is the failure message, so a failed run names the service
            // that is not registered.
            assertNotNull(recorderContext.get(type), type.getSimpleName());
        }
        // openWebRecorder has already returned, so the dialog must be open and visible without
        // blocking the caller.
        assertTrue(recorderShell.isVisible());

        // All posts go through the broker's single post thread in order. The expected text below
        // leaves out "old run", so the log must be cleared when START_EXECUTION arrives.
        eventBroker.post("WEBUI_VERIFICATION/LOG_UPDATED", new RecordedOutputLine("old run", OutputType.INFO));
        eventBroker.post("WEBUI_VERIFICATION/START_EXECUTION", null);
        eventBroker.post("WEBUI_VERIFICATION/LOG_UPDATED", new RecordedOutputLine("Opening page", OutputType.INFO));
        eventBroker.post("WEBUI_VERIFICATION/LOG_UPDATED", new RecordedOutputLine("Element not found", OutputType.ERROR));
        // The wait is on the last line posted, because the earlier lines were queued before it on
        // the same thread.
        waitFor(() -> find(Text.class).getText().contains("Element not found"));
        // Each line shows as its type in brackets, a space and the text, and ends in a newline.
        assertEquals("[INFO] Opening page\n[ERROR] Element not found\n", find(Text.class).getText());
        assertEquals("RUNNING", find(Label.class).getText());

        eventBroker.post("WEBUI_VERIFICATION/STOP_EXECUTION", null);
        waitFor(() -> find(Label.class).getText().equals("STOP"));
    }

    @Test
    void finishedRunShowsItsStatus() {
        // Pairs of the status posted and the label text expected. For example, ERROR shows FAILED,
        // SKIPPED and INCOMPLETE show STOP, and the other statuses show their own name.
        String[][] cases = { { "PASSED", "PASSED" }, { "FAILED", "FAILED" }, { "ERROR", "FAILED" }, { "SKIPPED", "STOP" },
            { "INCOMPLETE", "STOP" }, { "NOT_RUN", "NOT_RUN" } };
        for (String[] statusAndShown : cases) {
            eventBroker.post("WEBUI_VERIFICATION/START_EXECUTION", null);
            // Waiting for RUNNING first keeps the next wait from passing on the label of the
            // previous case. For example, FAILED and then ERROR both end in FAILED.
            waitFor(() -> find(Label.class).getText().equals("RUNNING"));
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other name.
            eventBroker.post("WEBUI_VERIFICATION/EXECUTION_FINISHED", TestStatusValue.valueOf(statusAndShown[0]));
            waitFor(() -> find(Label.class).getText().equals(statusAndShown[1]));
        }
    }

    @Test
    void closingTheDialogClosesTheBuses() {
        Disposable subscription = recorderContext.get(IWebViewUpdateEventBus.class).subscribe(event -> {});
        recorderShell.close();
        // There is no waitFor here, so the buses must be disposed while close runs, before it
        // returns.
        assertTrue(subscription.isDisposed());
    }

    private <T extends Control> T find(Class<T> type) {
        return find(recorderShell, type);
    }

    /**
     * Searches depth first in child order and returns the first control of the type, or null. A
     * composite that is itself of the type is returned before its children are searched.
     */
    private static <T extends Control> T find(Composite composite, Class<T> type) {
        for (Control child : composite.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite && find((Composite) child, type) != null) {
                return find((Composite) child, type);
            }
        }
        return null;
    }

    private void waitFor(BooleanSupplier condition) {
        // The deadline is five seconds of wall-clock time from the call.
        long timeoutAt = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Checked before each dispatch, so a condition that never holds fails the test with
            // "timed out" instead of hanging.
            assertTrue(System.currentTimeMillis() < timeoutAt, "timed out");
            // readAndDispatch returns false when no event is waiting. Spin-waiting instead of
            // display.sleep, which blocks until an event arrives, keeps the deadline check
            // running.
            if (!display.readAndDispatch()) {
                Thread.onSpinWait();
            }
        }
    }
}
