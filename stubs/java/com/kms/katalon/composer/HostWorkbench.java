package com.kms.katalon.composer;

import com.belsatro.recorder.web.presentation.IRecorderDialogView;
import com.belsatro.recorder.web.presentation.handler.OpenWebRecorderHandler;
import com.kms.katalon.composer.components.event.EventBrokerSingleton;
import com.kms.katalon.composer.components.event.HostEventBroker;
import com.kms.katalon.composer.components.impl.util.EntityPartUtil;
import com.kms.katalon.composer.testcase.parts.TestCaseCompositePart;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import java.io.File;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Host stand-in: the workbench and its launcher. It does the host's part and no more: the e4
 * context, a project opened from a folder, test case editors opened on {@code TESTCASE/OPEN}, and
 * the host's command that runs the web recorder.
 */
public class HostWorkbench {

    public static final String COMPOSER_CONTENT_STACK_ID = "com.kms.katalon.composer.content";

    /** The host's context with a project opened from the given folder. */
    public static IEclipseContext createContext(Display display, File projectFolder) {
        IEclipseContext context = EclipseContextFactory.create("host");
        HostEventBroker eventBroker = new HostEventBroker();
        EventBrokerSingleton.getInstance().setEventBroker(eventBroker);
        context.set(IEventBroker.class, eventBroker);
        context.set(UISynchronize.class, new DisplayUISynchronize(display));

        MApplication application = MApplicationFactory.INSTANCE.createApplication();
        MWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
        MPartStack composerStack = MBasicFactory.INSTANCE.createPartStack();
        composerStack.setElementId(COMPOSER_CONTENT_STACK_ID);
        window.getChildren().add(composerStack);
        application.getChildren().add(window);
        context.set(MApplication.class, application);
        context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, new Object(), new Object()));
        context.set(EModelService.class, ContextInjectionFactory.make(ModelServiceImpl.class, context));

        ProjectController.getInstance().setCurrentProject(new ProjectEntity(projectFolder.getAbsolutePath()));
        eventBroker.subscribe("TESTCASE/OPEN", event -> {
            TestCaseEntity testCase = (TestCaseEntity) event.getProperty(IEventBroker.DATA);
            MPart part = MBasicFactory.INSTANCE.createPart();
            part.setElementId(EntityPartUtil.getTestCaseCompositePartId(testCase.getId()));
            part.setObject(new TestCaseCompositePart(testCase));
            composerStack.getChildren().add(part);
            composerStack.setSelectedElement(part);
        });
        return context;
    }

    /** Runs the host's command that opens the web recorder; returns the recorder's context. */
    public static IEclipseContext openWebRecorder(IEclipseContext hostContext) {
        return (IEclipseContext) ContextInjectionFactory.invoke(new OpenWebRecorderHandler(), Execute.class, hostContext);
    }

    /** Usage: {@code HostWorkbench <project folder>}; runs until the recorder dialog closes. */
    public static void main(String[] args) {
        Display display = Display.getDefault();
        IEclipseContext hostContext = createContext(display, new File(args.length > 0 ? args[0] : "."));
        IEclipseContext recorderContext = openWebRecorder(hostContext);
        Shell recorderShell = ((Window) recorderContext.get(IRecorderDialogView.class)).getShell();
        while (!recorderShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
