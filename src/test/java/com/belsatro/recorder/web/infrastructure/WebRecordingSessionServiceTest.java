/*
 * Drives IWebRecordingSessionService.save end to end in one host workbench and project shared by
 * all tests. Sessions are built from steps made by the recorder's own step manager; dialogs that
 * save opens are answered by a display filter; results are read from the written Groovy scripts,
 * the selected editor part and events caught on the host's event broker. Tests fill answers with
 * dialog title to button label before calling save, and answer removes each entry as it responds,
 * so what is left shows which dialogs never appeared. Waits pump the display rather than sleep,
 * since saving completes through UI events.
 */
package com.belsatro.recorder.web.infrastructure;

import static com.belsatro.recorder.web.constant.WebCapturedObjectType.ELEMENT;
import static com.belsatro.recorder.web.constant.WebCapturedObjectType.PAGE;
import static com.kms.katalon.entity.constants.TestCaseSource.WEB_RECORDER;
import static com.kms.katalon.entity.constants.TestCaseSource.WEB_RECORDING_AGENT;
import static org.eclipse.jface.dialogs.IDialogConstants.CANCEL_LABEL;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.core.infrastructure.dto.ASTNodeWrapperAdapter;
import com.belsatro.recorder.web.domain.event.AddTestCaseEvent;
import com.belsatro.recorder.web.domain.event.SaveScriptEvent;
import com.belsatro.recorder.web.domain.exception.WebRecordingSaveException;
import com.belsatro.recorder.web.domain.manager.IWebCapturedStepManager;
import com.belsatro.recorder.web.domain.model.WebCapturedObject;
import com.belsatro.recorder.web.domain.model.WebRecordingSession;
import com.belsatro.recorder.web.domain.model.WebRecordingVariable;
import com.kms.katalon.composer.HostWorkbench;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ArgumentListExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ConstantExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.MethodCallExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.composer.testcase.parts.TestCaseCompositePart;
import com.kms.katalon.composer.testcase.parts.TestCasePart;
import com.kms.katalon.controller.FolderController;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.testobject.events.TestObjectUpdatedEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class WebRecordingSessionServiceTest {
    /**
     * Broker topics watched (ADD, SAVE, UPDATED), dialog titles that answers is keyed on (OBJECTS,
     * NEW), the prefix of captured repository ids, and the expected script line for clicking the
     * login button.
     */
    static final String ADD = "webRecorderAddTestCaseEvent", SAVE = "webRecorderSaveScriptTrackingEvent",
            UPDATED = "TESTOBJECT/UPDATED", OBJECTS = "Save to Object Repository",
            NEW = "New Test Case", REPO = "Object Repository/Page_Login/",
            CLICK_LOGIN = "WebUI.click(findTestObject('Page_Login/button_login'))";

    // e4 makes @Singleton services once per JVM: one host and project serve the whole class.
    @TempDir
    static File project;
    static Display display;
    static IEventBroker broker;
    static IWebRecordingSessionService service;
    static IWebCapturedStepManager stepManager;
    static MPartStack editors;
    /**
     * Topic to every DATA property received on it; concurrent collections because broker handlers
     * may be delivered off the test thread.
     */
    static final Map<String, List<Object>> events = new ConcurrentHashMap<>();
    // Dialogs still to answer: title to button.
    static final Map<String, String> answers = new HashMap<>();
    /**
     * Text put into the first text field of any answered dialog, such as the new test case's name;
     * reset to NEW before each test.
     */
    static String typedName;

    @BeforeAll
    static void startHostAndRecorder() {
        display = Display.getDefault();
        // The host sits on the temporary project; openWebRecorder returns the recorder's child
        // context, the source of the service and step manager.
        var host = HostWorkbench.createContext(display, project);
        broker = host.get(IEventBroker.class);
        var recorder = HostWorkbench.openWebRecorder(host);
        service = recorder.get(IWebRecordingSessionService.class);
        stepManager = recorder.get(IWebCapturedStepManager.class);
        // The editor stack: tests read its selected part to reach the test case editor that save
        // writes into.
        editors = (MPartStack) host.get(EModelService.class)
                .find(HostWorkbench.COMPOSER_CONTENT_STACK_ID, host.get(MApplication.class));
        // Subscribed once for the whole class; events is cleared, not resubscribed, before each
        // test.
        for (String topic : List.of(ADD, SAVE, UPDATED)) {
            broker.subscribe(topic, e -> events.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>())
                    .add(e.getProperty(IEventBroker.DATA)));
        }
        // A shell whose title has a pending answer is answered through asyncExec, after the Show
        // event returns, so its widgets exist and its modal loop runs the answer.
        display.addFilter(SWT.Show, e -> {
            if (e.widget instanceof Shell dialog && answers.containsKey(dialog.getText())) {
                display.asyncExec(() -> answer(dialog));
            }
        });
        // The folder that script() resolves into and openTestCase writes to.
        new File(project, "Scripts").mkdir();
    }

    @BeforeEach
    void clear() {
        // Clears per-test state so leftovers from a failed test do not leak into the next.
        events.clear();
        answers.clear();
        typedName = NEW;
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void savesAsNewTestCase(boolean agentUsed) throws Exception {
        // A distinct name per parameter, since both runs save into the same shared project.
        typedName = "Login " + agentUsed;
        // A continued step keeps its statement, with a saved object's id (case ignored) repointed.
        var continued = (KeywordStep) step("click");
        // The ref id ties this step to the existing statement stored under "ref1" below.
        continued.setAstRefId("ref1");
        var session = session(null, true, step("setText", REPO + "input_user", "bob"),
                step("click", REPO + "button_login"), continued);
        // Builds WebUI.click(findTestObject('page_login/INPUT_USER')) with differing case; the
        // expected script shows it repointed to Page_Login/input_user.
        var find = new MethodCallExpressionWrapper(null, "findTestObject",
                new ArgumentListExpressionWrapper(List.of(new ConstantExpressionWrapper("page_login/INPUT_USER"))));
        var click = new MethodCallExpressionWrapper("WebUI", "click", new ArgumentListExpressionWrapper(List.of(find)));
        session.getContinuedTestCaseNodeWrapperMap()
                .put("ref1", new ASTNodeWrapperAdapter(new ExpressionStatementWrapper(click)));
        // Decides the origin recorded on the new test case, checked below.
        session.setRecordingAgentUsedBefore(agentUsed);
        // Expected to reappear as the editor's first variable with the same default value.
        session.getVariables().add(new WebRecordingVariable("user", "'bob'"));
        // Both the repository dialog and the new test case dialog are accepted.
        answers.putAll(Map.of(OBJECTS, OK_LABEL, NEW, OK_LABEL));

        assertTrue(service.save(session));

        // Expected statements follow the session's step order: the captured setText and click,
        // then the continued click with its id repointed.
        awaitStatements(typedName, "WebUI.setText(findTestObject('Page_Login/input_user'), 'bob')", CLICK_LOGIN,
                "WebUI.click(findTestObject('Page_Login/input_user'))");
        var testCase = TestCaseController.getInstance().getTestCaseByDisplayId("Test Cases/" + typedName);
        assertEquals((agentUsed ? WEB_RECORDING_AGENT : WEB_RECORDER).getValue(), testCase.getOrigin());
        assertEquals("'bob'", openPart().getVariables().get(0).getDefaultValue());
        waitFor(() -> events.containsKey(SAVE)); // posted last, on the one post thread
        // The add event carries the same entity instance the controller returns.
        assertSame(testCase, ((AddTestCaseEvent) events.get(ADD).get(0)).getTestCaseEntity());
        // One update event per saved element, input_user first.
        assertEquals(List.of(REPO + "input_user", REPO + "button_login"),
                events.get(UPDATED).stream().map(e -> ((TestObjectUpdatedEvent) e).getTestObjectId()).toList());
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void cancelInEitherDialogSavesNothing(boolean objectsAccepted) throws Exception {
        // The repository dialog is accepted or cancelled; the new test case dialog is cancelled in
        // both runs.
        answers.putAll(Map.of(OBJECTS, objectsAccepted ? OK_LABEL : CANCEL_LABEL, NEW, CANCEL_LABEL));

        assertFalse(service.save(session(null, true, step("click", REPO + "button_login"))));

        // Cancelling the first dialog ends save before the name dialog shows, so its answer stays
        // unused; accepting it leads to the name dialog, which consumes both answers.
        assertEquals(objectsAccepted ? Set.of() : Set.of(NEW), answers.keySet());
        // Nothing is written under the default name.
        assertNull(TestCaseController.getInstance().getTestCaseByDisplayId("Test Cases/" + NEW));
    }

    // A clean session is replaced without asking (Append would keep the old step).
    @ParameterizedTest
    @CsvSource({ "true, Append, true", "false, Append, false", "false, Replace, true" })
    void savesIntoOpenTestCase(boolean clean, String button, boolean replaced) throws Exception {
        // Each row gets its own test case, named after button and clean, e.g. "Append" and true
        // give Appendtrue.
        String name = button + clean, old = "WebUI.navigateToUrl('http://old')";
        // withPage false means no captured objects; the target is the test case just opened in an
        // editor.
        var session = session(openTestCase(name, old), false, step("click", REPO + "button_login"));
        session.setCleanSession(clean);
        // Button pressed on the Confirmation dialog: Append keeps the old statement ahead of the
        // new one, Replace drops it.
        answers.put("Confirmation", button);

        assertTrue(service.save(session));

        awaitStatements(name, replaced ? new String[] { CLICK_LOGIN } : new String[] { old, CLICK_LOGIN });
        waitFor(() -> events.containsKey(SAVE));
        // SaveScriptEvent's override flag is expected to match whether the old statement was
        // dropped.
        assertEquals(replaced, ((SaveScriptEvent) events.get(SAVE).get(0)).getShouldOverrideTestCase());
    }

    @Test
    void closingTheAppendQuestionCancelsTheSave() throws Exception {
        String old = "WebUI.navigateToUrl('http://old')";
        var session = session(openTestCase("Closed", old), false, step("click", REPO + "button_login"));
        // A null answer makes answer close the dialog without pressing a button.
        answers.put("Confirmation", null);

        assertFalse(service.save(session));
        // The script still holds only the old line, so nothing was written.
        assertEquals(List.of(old), Files.readAllLines(script("Closed")));
    }

    @Test
    void failedScriptWriteShowsError() throws Exception {
        var session = session(openTestCase("Unwritable", ""), false, step("click", REPO + "button_login"));
        session.setCleanSession(true);
        // The editor has read the script; then its file turns into a folder and cannot be written.
        ((TestCaseCompositePart) ((MPart) editors.getSelectedElement()).getObject()).loadTreeTableInput();
        Files.delete(script("Unwritable"));
        Files.createDirectory(script("Unwritable"));
        answers.put("Error", OK_LABEL);

        // save still returns true; the failed write shows up only as the Error dialog that waitFor
        // watches for.
        assertTrue(service.save(session));
        waitFor(answers::isEmpty);
        // waitFor does not fail on timeout, so this confirms the Error dialog really appeared and
        // was answered.
        assertEquals(Set.of(), answers.keySet());
    }

    @Test
    void emptySessionNeedsNoDialogAndMissingEditorFails() throws Exception {
        // An opened dialog would be cancelled.
        answers.putAll(Map.of(OBJECTS, CANCEL_LABEL, NEW, CANCEL_LABEL));
        // A session with no steps succeeds without opening either dialog, since a cancelled dialog
        // would make save return false.
        assertTrue(service.save(new WebRecordingSession()));

        // A test case id with no editor selected makes save throw WebRecordingSaveException.
        var session = session("Test Cases/closed", false, step("click", REPO + "button_login"));
        editors.setSelectedElement(null);
        assertThrows(WebRecordingSaveException.class, () -> service.save(session));
    }

    /**
     * Builds a session for testCaseId, null meaning a new test case; withPage adds a captured
     * Page_Login page whose input_user and button_login elements point back to it, matching the
     * ids the steps use under REPO.
     */
    static WebRecordingSession session(String testCaseId, boolean withPage, IStep... steps) {
        var session = new WebRecordingSession();
        session.getRecordingRequest().setTestCaseId(testCaseId);
        session.getSteps().addAll(List.of(steps));
        if (withPage) {
            var page = new WebCapturedObject();
            page.setName("Page_Login");
            page.setType(PAGE);
            for (String name : List.of("input_user", "button_login")) {
                var element = new WebCapturedObject();
                element.setName(name);
                element.setType(ELEMENT);
                element.setParent(page);
                page.getChildren().add(element);
            }
            session.getCapturedObjects().add(page);
        }
        return session;
    }

    static IStep step(String keyword, Object... arguments) {
        // Passes the argument count so the matching overload is chosen, then appends to the step's
        // own argument list, which addAll requires to be mutable.
        IStep step = stepManager.createKeywordStep(KeywordPlatform.WEB, keyword, arguments.length);
        step.getArguments().addAll(List.of(arguments));
        return step;
    }

    /**
     * Writes the script before announcing the entity on TESTCASE/OPEN; send delivers
     * synchronously, so subscribers have handled the open when the id is returned.
     */
    static String openTestCase(String name, String statement) throws IOException {
        var testCase = new TestCaseEntity(name,
                FolderController.getInstance().getTestCaseRoot(ProjectController.getInstance().getCurrentProject()));
        Files.writeString(script(name), statement);
        broker.send("TESTCASE/OPEN", testCase);
        return testCase.getId();
    }

    static void answer(Shell dialog) {
        // Types typedName first, so a name dialog holds it before its button is pressed.
        if (find(dialog, Text.class::isInstance) instanceof Text text) {
            text.setText(typedName);
        }
        // Removing the entry answers each title once and leaves unanswered titles visible to the
        // tests.
        String button = answers.remove(dialog.getText());
        if (button == null) { // no button: the dialog is closed
            dialog.close();
            return;
        }
        // Firing SWT.Selection on the button whose label matches runs its listeners as a click
        // would.
        find(dialog, c -> c instanceof Button b && b.getText().equals(button)).notifyListeners(SWT.Selection, null);
    }

    /**
     * Depth-first search returning the first matching control, or null; a composite is searched
     * before its later siblings.
     */
    static Control find(Composite parent, Predicate<Control> match) {
        for (Control child : parent.getChildren()) {
            // A matching composite is returned itself, without looking inside it.
            Control found = match.test(child) ? child : child instanceof Composite c ? find(c, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Maps a test case name to its script, e.g. Closed to Scripts/Closed.groovy under the project.
     */
    static Path script(String testCaseName) {
        return project.toPath().resolve("Scripts/" + testCaseName + ".groovy");
    }

    /**
     * The child part of the test case editor currently selected in the editor stack.
     */
    static TestCasePart openPart() {
        return ((TestCaseCompositePart) ((MPart) editors.getSelectedElement()).getObject()).getChildTestCasePart();
    }

    // Dispatches UI events until the script job (it syncExecs) has saved.
    static void awaitStatements(String testCaseName, String... expected) throws IOException {
        // Only once the editor's input is marked changed are the script lines compared, with blank
        // lines and imports left out.
        waitFor(() -> openPart().getTreeTableInput().isChanged());
        assertEquals(List.of(expected), Files.readAllLines(script(testCaseName)).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("import ")).toList());
    }

    /**
     * Pumps the UI thread for up to 5000 ms and returns quietly on timeout, so callers must assert
     * the condition afterwards.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            display.readAndDispatch();
        }
    }
}
