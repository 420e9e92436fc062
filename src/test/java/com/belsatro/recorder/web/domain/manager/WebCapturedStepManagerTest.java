/*
 * Checks WebCapturedStepManager through a recorder opened in a new host workbench for each test:
 * creating keyword steps by name and argument count, turning URL-encoded JSON from the recording
 * engine into steps, and choosing whether a captured step is added or replaces the session's last
 * step. The helpers step and after build KeywordSteps through the manager itself and put a single
 * prior step into a new session, so each merge rule is checked against exactly one previous step.
 */
package com.belsatro.recorder.web.domain.manager;

import static com.belsatro.recorder.web.constant.StepAddingBehavior.ADD_NEW_STEP;
import static com.belsatro.recorder.web.constant.StepAddingBehavior.UPDATE_LAST_STEP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.web.constant.StepAddingBehavior;
import com.belsatro.recorder.web.domain.model.WebCapturedObject;
import com.belsatro.recorder.web.domain.model.WebRecordingSession;
import com.google.gson.JsonSyntaxException;
import com.kms.katalon.composer.HostWorkbench;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebCapturedStepManagerTest {

    /**
     * A repository id; its upper-case form is used below to probe which rules ignore case.
     */
    private static final String INPUT = "Object Repository/Page_Login/input_user";

    /**
     * A new folder for each test, given to the host context as the project.
     */
    @TempDir
    File project;

    private WebCapturedStepManager manager;

    @BeforeEach
    void openRecorder() {
        // Each test opens its own recorder in a new host context over its own project; the manager
        // is cast to the implementation class.
        manager = (WebCapturedStepManager) HostWorkbench
                .openWebRecorder(HostWorkbench.createContext(Display.getDefault(), project))
                .get(IWebCapturedStepManager.class);
    }

    @Test
    void createKeywordStepLooksUpByNameAndArgumentCount() {
        // Expected lookup: a null count gives the one-parameter click, 2 gives the two-parameter
        // one, and 0 also gives the one-parameter definition.
        assertEquals(1, manager.createKeywordStep(KeywordPlatform.WEB, "click", null).getKeywordDefinition().getParameters().size());
        assertEquals(2, manager.createKeywordStep(KeywordPlatform.WEB, "click", 2).getKeywordDefinition().getParameters().size());
        assertEquals(1, manager.createKeywordStep(KeywordPlatform.WEB, "click", 0).getKeywordDefinition().getParameters().size());
        // An unknown keyword raises IllegalArgumentException whose message names it.
        Exception unknown = assertThrows(IllegalArgumentException.class,
                () -> manager.createKeywordStep(KeywordPlatform.WEB, "fly", null));
        assertTrue(unknown.getMessage().contains("fly"));
    }

    @Test
    void capturedActionBecomesAStep() throws Exception {
        // The captured element whose id becomes the step's first argument.
        WebCapturedObject input = new WebCapturedObject();
        input.setId(INPUT);

        // The payload arrives URL-encoded; once decoded, action picks the keyword and value
        // follows the object id, with é surviving the UTF-8 round trip.
        IStep setText = manager.parseStepFromCapturedActionFromEngine(encode("{\"action\":\"setText\",\"value\":\"jo é\"}"), input);
        assertEquals("setText", setText.getKeywordDefinition().getKeywordRef().getName());
        assertEquals(List.of(INPUT, "jo é"), setText.getArguments());

        // With no captured object, the value is the only argument.
        IStep navigate = manager.parseStepFromCapturedActionFromEngine(
                encode("{\"action\":\"navigateToUrl\",\"value\":\"https://example.test/\"}"), null);
        assertEquals(List.of("https://example.test/"), navigate.getArguments());

        // Malformed JSON surfaces as Gson's JsonSyntaxException rather than as a null step.
        assertThrows(JsonSyntaxException.class, () -> manager.parseStepFromCapturedActionFromEngine(encode("{action:"), input));
    }

    @Test
    void capturedStepIsAddedOrMergedIntoTheLastStep() {
        // An empty session has no last step, so the step is added.
        WebRecordingSession session = new WebRecordingSession();
        assertEquals(ADD_NEW_STEP, manager.handleAddingCapturedStep(session, step("click", INPUT)));

        // Typing right after a click on the same test object, ignoring case, replaces the click.
        assertEquals(UPDATE_LAST_STEP, after(step("click", INPUT), step("setText", INPUT.toUpperCase(), "jo")));
        // setEncryptedText counts as typing too.
        assertEquals(UPDATE_LAST_STEP, after(step("click", INPUT), step("setEncryptedText", INPUT, "x")));
        // A different object id keeps both steps.
        assertEquals(ADD_NEW_STEP, after(step("click", INPUT), step("setText", "Object Repository/Page_Login/other", "jo")));

        // A context menu choice replaces the right click on the same element, when both have two arguments.
        assertEquals(UPDATE_LAST_STEP, after(step("rightClick", INPUT, 1), step("verifyElementPresent", INPUT, 5)));
        // Same element, but the right click has only one argument, so the menu choice is added.
        assertEquals(ADD_NEW_STEP, after(step("rightClick", INPUT), step("waitForElementPresent", INPUT, 5)));
        // A doubleClick after a right click is added, not merged, though both have two arguments.
        assertEquals(ADD_NEW_STEP, after(step("rightClick", INPUT, 1), step("doubleClick", INPUT, 1)));

        // A repeated click or typing on an equal first argument keeps only the latest step.
        assertEquals(UPDATE_LAST_STEP, after(step("click", INPUT), step("click", INPUT)));
        assertEquals(UPDATE_LAST_STEP, after(step("setText", INPUT, "a"), step("setText", INPUT, "ab")));
        // Unlike the click-then-type rule, this one respects case when comparing first arguments.
        assertEquals(ADD_NEW_STEP, after(step("click", INPUT), step("click", INPUT.toUpperCase())));
        // doubleClick is outside the repeat rule.
        assertEquals(ADD_NEW_STEP, after(step("doubleClick", INPUT), step("doubleClick", INPUT)));
    }

    /**
     * Builds a new session holding only lastStep and returns the manager's decision for
     * capturedStep; the session is then dropped, so only the returned behavior is checked, not any
     * change to its steps.
     */
    private StepAddingBehavior after(IStep lastStep, IStep capturedStep) {
        WebRecordingSession session = new WebRecordingSession();
        session.getSteps().add(lastStep);
        return manager.handleAddingCapturedStep(session, capturedStep);
    }

    private IStep step(String keywordName, Object... arguments) {
        // Created with a null count, then given a fixed-size argument list from Arrays.asList; the
        // tests only read those arguments.
        KeywordStep step = (KeywordStep) manager.createKeywordStep(KeywordPlatform.WEB, keywordName, null);
        step.setArguments(Arrays.asList(arguments));
        return step;
    }

    private static String encode(String json) {
        // Form encoding: spaces become '+' and é becomes its UTF-8 percent escapes, the form
        // parseStepFromCapturedActionFromEngine is fed above.
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }
}
