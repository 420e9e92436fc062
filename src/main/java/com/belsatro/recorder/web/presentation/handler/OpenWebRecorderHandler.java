/*
 * Starts a web recorder inside the host workbench. execute fills a child context in a fixed order
 * through bind, so each implementation can be injected with what is already bound, then opens the
 * dialog and only afterwards makes the run-steps log handler from the same context. Nothing else
 * tears the recorder down: a dispose listener on the dialog's shell detaches the log handler and
 * closes the four buses kept in the context as well as three process-wide singleton buses.
 */
package com.belsatro.recorder.web.presentation.handler;

import com.belsatro.recorder.core.infrastructure.IKeywordDefinitionProvider;
import com.belsatro.recorder.core.infrastructure.ITestCaseService;
import com.belsatro.recorder.core.infrastructure.IVariableService;
import com.belsatro.recorder.core.infrastructure.KeywordDefinitionProvider;
import com.belsatro.recorder.core.infrastructure.TestCaseService;
import com.belsatro.recorder.core.infrastructure.VariableService;
import com.belsatro.recorder.web.application.event.IWebViewUpdateEventBus;
import com.belsatro.recorder.web.application.event.WebViewUpdateEventBus;
import com.belsatro.recorder.web.domain.event.IWebDriverConnectionEventBus;
import com.belsatro.recorder.web.domain.event.IWebRecordingConnectionEventBus;
import com.belsatro.recorder.web.domain.event.WebDriverConnectionEventBus;
import com.belsatro.recorder.web.domain.event.WebRecordingConnectionEventBus;
import com.belsatro.recorder.web.domain.manager.IWebCapturedStepManager;
import com.belsatro.recorder.web.domain.manager.WebCapturedStepManager;
import com.belsatro.recorder.web.infrastructure.IWebCapturedStepService;
import com.belsatro.recorder.web.infrastructure.IWebRecordingSessionService;
import com.belsatro.recorder.web.infrastructure.WebCapturedStepService;
import com.belsatro.recorder.web.infrastructure.WebRecordingSessionService;
import com.belsatro.recorder.web.infrastructure.event.RecordingAgentSupplierEventBus;
import com.belsatro.recorder.web.infrastructure.event.WebDriverRunnableEventBus;
import com.belsatro.recorder.web.infrastructure.event.WebSocketEventBus;
import com.belsatro.recorder.web.presentation.IRecorderDialogView;
import com.belsatro.recorder.web.presentation.RecorderDialog;
import com.belsatro.recorder.web.presentation.event.IRunStepsLogEventHandler;
import com.belsatro.recorder.web.presentation.event.IWebViewInteractionEventBus;
import com.belsatro.recorder.web.presentation.event.RunStepsLogEventHandler;
import com.belsatro.recorder.web.presentation.event.WebViewInteractionEventBus;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the web recorder from the host's command: binds the plug-in's services in a child of the
 * host's context, opens the recorder dialog without blocking and returns that context.
 */
public class OpenWebRecorderHandler {

    /**
     * Used only for the closing message in the dispose listener.
     */
    private static final Logger logger = LoggerFactory.getLogger(OpenWebRecorderHandler.class);

    /**
     * Invoked by the e4 command framework with the host's context injected; the returned child
     * context is the handle through which callers fetch every recorder service.
     */
    @Execute
    public IEclipseContext execute(IEclipseContext hostContext) {
        // A child context resolves keys it lacks through the host's context, so recorder services
        // can be injected with host services while the recorder's own bindings stay out of the
        // host.
        IEclipseContext context = hostContext.createChild("webRecorder");
        // Bound in dependency order: each implementation is made with what is bound before it.
        bind(context, IKeywordDefinitionProvider.class, KeywordDefinitionProvider.class);
        bind(context, ITestCaseService.class, TestCaseService.class);
        bind(context, IVariableService.class, VariableService.class);
        bind(context, IWebCapturedStepService.class, WebCapturedStepService.class);
        bind(context, IWebCapturedStepManager.class, WebCapturedStepManager.class);
        bind(context, IWebRecordingSessionService.class, WebRecordingSessionService.class);
        // The four context-held buses are also kept in locals, because the dispose listener closes
        // them by reference after execute has returned.
        WebViewUpdateEventBus webViewUpdateEventBus = bind(context, IWebViewUpdateEventBus.class, WebViewUpdateEventBus.class);
        WebViewInteractionEventBus webViewInteractionEventBus =
                bind(context, IWebViewInteractionEventBus.class, WebViewInteractionEventBus.class);
        WebDriverConnectionEventBus webDriverConnectionEventBus =
                bind(context, IWebDriverConnectionEventBus.class, WebDriverConnectionEventBus.class);
        WebRecordingConnectionEventBus webRecordingConnectionEventBus =
                bind(context, IWebRecordingConnectionEventBus.class, WebRecordingConnectionEventBus.class);

        // Parented to whichever shell is active on the default display when the command runs.
        RecorderDialog recorderDialog = new RecorderDialog(Display.getDefault().getActiveShell());
        // With blocking off, open returns at once instead of running the event loop until the
        // dialog closes, so execute can finish wiring and return the context while the dialog
        // stays up.
        recorderDialog.setBlockOnOpen(false);
        recorderDialog.open();
        // Bound only after open, and RunStepsLogEventHandler is made only after this binding, so
        // an injection of IRecorderDialogView into it resolves to this dialog.
        context.set(IRecorderDialogView.class, recorderDialog);
        IRunStepsLogEventHandler runStepsLogEventHandler = ContextInjectionFactory.make(RunStepsLogEventHandler.class, context);

        // Hanging teardown on shell disposal means closing the dialog by any path ends the
        // recorder; the log handler's listener goes first, then every bus.
        recorderDialog.getShell().addDisposeListener(e -> {
            runStepsLogEventHandler.removeListener();
            webViewUpdateEventBus.close();
            webViewInteractionEventBus.close();
            webDriverConnectionEventBus.close();
            webRecordingConnectionEventBus.close();
            // Singletons are closed here too; EventBusTest shows RecordingAgentSupplierEventBus
            // hands out a new instance on the next getInstance after close, so a later recorder
            // does not reuse a closed one.
            RecordingAgentSupplierEventBus.getInstance().close();
            WebDriverRunnableEventBus.getInstance().close();
            WebSocketEventBus.getInstance().close();
            logger.debug("Web recorder closed");
        });
        return context;
    }

    private static <T, I extends T> I bind(IEclipseContext context, Class<T> type, Class<I> implementation) {
        I instance = ContextInjectionFactory.make(implementation, context);
        // The instance is stored rather than the class, so every later lookup of type in this
        // context returns this same object.
        context.set(type, instance);
        return instance;
    }
}
