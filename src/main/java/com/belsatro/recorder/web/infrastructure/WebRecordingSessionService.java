/*
 * Saves a finished web recording session into a test case, asking the user through dialogs along
 * the way. save converts the captured objects into pages and, if there are any, lets the user
 * place them in the object repository. It then either creates a new test case or targets the
 * selected test case editor, choosing between append and replace. Next it builds a Groovy script
 * tree from the recorded steps and hands it to a background job. That job edits and saves the test
 * case part on the UI thread. The repository save happens before script building, so the map of
 * saved entities can be passed into step generation and used to rewrite findTestObject references
 * in reused nodes.
 */
package com.belsatro.recorder.web.infrastructure;

import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.infrastructure.ITestCaseService;
import com.belsatro.recorder.core.infrastructure.IVariableService;
import com.belsatro.recorder.core.infrastructure.dto.ASTNodeWrapperAdapter;
import com.belsatro.recorder.web.domain.event.AddTestCaseEvent;
import com.belsatro.recorder.web.domain.event.SaveScriptEvent;
import com.belsatro.recorder.web.domain.exception.WebRecordingSaveException;
import com.belsatro.recorder.web.domain.model.IWebCapturedObject;
import com.belsatro.recorder.web.domain.model.IWebRecordingSession;
import com.belsatro.recorder.web.infrastructure.util.WebElementUtils;
import com.kms.katalon.application.helper.UserProfileHelper;
import com.kms.katalon.application.userprofile.UserProfile;
import com.kms.katalon.composer.components.event.EventBrokerSingleton;
import com.kms.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.kms.katalon.composer.components.impl.tree.TestCaseTreeEntity;
import com.kms.katalon.composer.components.impl.util.EntityPartUtil;
import com.kms.katalon.composer.testcase.dialogs.NewTestCaseDialog;
import com.kms.katalon.composer.testcase.exceptions.GroovyParsingException;
import com.kms.katalon.composer.testcase.groovy.ast.ASTNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ArgumentListExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.BinaryExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ConstantExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.MethodCallExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.parser.GroovyWrapperParser;
import com.kms.katalon.composer.testcase.groovy.ast.statements.BlockStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput;
import com.kms.katalon.composer.testcase.parts.TestCaseCompositePart;
import com.kms.katalon.composer.testcase.parts.TestCasePart;
import com.kms.katalon.composer.testcase.util.AstEntityInputUtil;
import com.kms.katalon.composer.webui.recorder.constants.ComposerWebuiRecorderMessageConstants;
import com.kms.katalon.constants.GlobalStringConstants;
import com.kms.katalon.controller.FolderController;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.core.testobject.ObjectRepository;
import com.kms.katalon.core.webui.util.OSUtil;
import com.kms.katalon.entity.constants.TestCaseSource;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.repository.WebElementEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.testobject.events.TestObjectUpdatedEvent;
import com.kms.katalon.entity.variable.VariableEntity;
import com.kms.katalon.objectspy.dialog.ObjectRepositoryService;
import com.kms.katalon.objectspy.dialog.SaveToObjectRepositoryDialog;
import com.kms.katalon.objectspy.element.WebElement;
import com.kms.katalon.objectspy.element.WebPage;
import com.kms.katalon.objectspy.element.WebParent;
import com.kms.katalon.tracking.service.Trackings;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.openqa.selenium.Keys;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Implementation of {@link IWebRecordingSessionService}. */
@Creatable
@Singleton
public class WebRecordingSessionService implements IWebRecordingSessionService {

    private static final Logger logger = LoggerFactory.getLogger(WebRecordingSessionService.class);

    /**
     * Base name handed to getAvailableTestCaseName, which returns the suggestion shown in the new
     * test case dialog.
     */
    private static final String DEFAULT_NEW_TEST_CASE_NAME = "New Test Case";
    /**
     * Source label passed to the web spy save tracking call, so these saves are counted as coming
     * from the recorder.
     */
    private static final String RECORDER = "RECORDER";

    /**
     * The model service and application locate editor parts, the broker carries explorer, tracking
     * and profile events, and sync runs UI work from the generation job.
     */
    private final EModelService modelService;
    private final MApplication application;
    private final IEventBroker eventBroker;
    private final UISynchronize sync;

    private final ITestCaseService testCaseService;
    private final IVariableService variableService;

    @Inject
    public WebRecordingSessionService(
            EModelService modelService,
            MApplication application,
            IEventBroker eventBroker,
            UISynchronize sync,
            ITestCaseService testCaseService,
            IVariableService variableService) {
        this.modelService = modelService;
        this.application = application;
        this.eventBroker = eventBroker;
        this.sync = sync;
        this.testCaseService = testCaseService;
        this.variableService = variableService;
    }

    /**
     * Returns false only when the user cancels a dialog, and true otherwise, including when there
     * is nothing to save. A true result means the generation job was scheduled, not that it
     * finished, because doGenerateTestScripts runs asynchronously.
     */
    @Override
    public Boolean save(IWebRecordingSession recordingSession) throws Exception {
        String testCaseId = recordingSession.getRecordingRequest().getTestCaseId();
        List<WebPage> capturedPages = convertCapturedObjects(recordingSession.getCapturedObjects());
        List<IStep> capturedSteps = recordingSession.getSteps();
        // Parsed into an array up front because it feeds both the nothing-to-save check and
        // addVariables inside the job.
        VariableEntity[] variables =
                variableService.parseToVariableEntities(recordingSession.getVariables()).toArray(VariableEntity[]::new);

        // With no target test case and no pages, steps or variables, there is nothing to persist,
        // so no dialog is shown. A blank id with any content leads to creating a new test case
        // instead.
        if (StringUtils.isBlank(testCaseId)
                && capturedPages.isEmpty()
                && capturedSteps.isEmpty()
                && variables.length == 0) {
            return true;
        }

        // Captured once and reused as the parent of every dialog opened during this save.
        Shell activeShell = Display.getDefault().getActiveShell();
        // 1. Open dialog save objects
        SaveToObjectRepositoryDialog addToObjectRepositoryDialog = null;
        // The object dialog opens before anything is created, so cancelling it leaves the project
        // untouched.
        if (capturedPages != null && capturedPages.size() > 0) {
            addToObjectRepositoryDialog =
                    new SaveToObjectRepositoryDialog(activeShell, true, capturedPages, capturedPages.toArray());
            if (addToObjectRepositoryDialog.open() != Dialog.OK) {
                return false;
            }
        }

        // 2. Save or Create if required
        boolean shouldOverride = false;
        boolean isNew = false;
        TestCaseEntity testCaseEntity;
        TestCaseCompositePart testCaseCompositePart;
        // A blank id means no test case was bound to the recording, so the user names a new one. A
        // null result means that dialog was cancelled.
        if (StringUtils.isBlank(testCaseId)) { // Save as new
            testCaseEntity = createNewTestCase(activeShell, recordingSession);
            if (testCaseEntity == null) {
                return false;
            }
            // If no composite part with this test case's id is in the model, this is null and
            // doGenerateTestScripts later returns without editing anything.
            testCaseCompositePart = getTestCasePartByTestCase(testCaseEntity);
            isNew = true;
        } else { // Save on existing test case
            // The target comes from whichever test case editor is selected, not from a lookup by
            // testCaseId. The id is only checked for blankness.
            testCaseCompositePart = getSelectedTestCasePart();
            if (testCaseCompositePart == null) {
                throw new WebRecordingSaveException("Cannot find test case composite part | testCaseId = " + testCaseId);
            }
            testCaseEntity = testCaseCompositePart.getTestCase();
            // A clean session replaces the existing steps without asking.
            if (recordingSession.isCleanSession()) {
                shouldOverride = true;
            } else { // Confirm append to existing test case
                MessageDialog dialog = new MessageDialog(
                        activeShell,
                        GlobalStringConstants.CONFIRMATION,
                        null,
                        MessageFormat.format(
                                ComposerWebuiRecorderMessageConstants.DIA_APPEND_TEST_CASE_SCRIPT,
                                testCaseEntity.getName()),
                        MessageDialog.QUESTION_WITH_CANCEL,
                        0,
                        new String[] {
                            ComposerWebuiRecorderMessageConstants.DIA_CONFIRM_APPEND_TEST_CASE_SCRIPT,
                            ComposerWebuiRecorderMessageConstants.DIA_CONFIRM_REPLACE_TEST_CASE_SCRIPT
                        });

                // The first button (append) keeps the existing steps and the second (replace)
                // overwrites them. Closing the dialog cancels the save.
                int choice = dialog.open();
                // Example: pressing the replace button returns index 1, so shouldOverride becomes
                // true. Any value other than 0 or 1 ends the save before any objects are written.
                if (choice != 0 && choice != 1) {
                    return false;
                }
                shouldOverride = choice == 1;
            }
        }

        // 3. Save objects if required
        SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult saveToObjectRepositoryDialogResult = null;
        // Objects are written only now, after the append or replace choice, so cancelling that
        // choice leaves the repository unchanged.
        if (addToObjectRepositoryDialog != null) {
            saveToObjectRepositoryDialogResult = saveCapturedObjects(
                    recordingSession,
                    capturedPages,
                    addToObjectRepositoryDialog);
        }

        // 4. Generate test scripts
        ScriptNodeWrapper scriptNodeWrapper = buildScriptNodeWrapper(recordingSession, saveToObjectRepositoryDialogResult);
        // Runs after the script is built, and it appends cloned pages to capturedPages. The
        // generation job later walks that same list, so the appended clones are included there.
        updateRecordedElementsAfterSavingToObjectRepository(
                capturedPages,
                saveToObjectRepositoryDialogResult != null
                        ? saveToObjectRepositoryDialogResult.getEntitySavedMap()
                        : Collections.emptyMap());
        // Only a test case created by this save raises the add event.
        if (isNew) {
            publishEvent(
                    "webRecorderAddTestCaseEvent",
                    AddTestCaseEvent.builder()
                            .recordingSession(recordingSession)
                            .testCaseEntity(testCaseEntity)
                            .build());
        }
        // Schedules the job and returns at once. Everything after this line runs while generation
        // may still be in progress.
        doGenerateTestScripts(
                testCaseEntity,
                testCaseCompositePart,
                saveToObjectRepositoryDialogResult,
                capturedPages,
                scriptNodeWrapper,
                variables,
                shouldOverride,
                isNew);

        // Null when no objects were captured, because then no repository dialog existed.
        SaveToObjectRepositoryDialog.ConflictOptions conflictOption =
                Optional.ofNullable(saveToObjectRepositoryDialogResult)
                        .map(SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult::getSelectedConflictOption)
                        .orElse(null);

        // shouldOverrideTestCase is null for a new test case because no append or replace decision
        // applied to it.
        publishEvent(
                "webRecorderSaveScriptTrackingEvent",
                SaveScriptEvent.builder()
                        .recordingSession(recordingSession)
                        .conflictOption(conflictOption)
                        .shouldOverrideTestCase(isNew ? null : shouldOverride)
                        .build());

        return true;
    }

    /**
     * Persists what the user chose in the repository dialog, refreshes the explorer, and reports
     * counts to tracking. Example: a session with 2 top-level captured objects holding 3 children
     * each counts 8 in total. With 2 converted pages, 6 is reported as captured, because pages are
     * subtracted.
     */
    private SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult saveCapturedObjects(
            IWebRecordingSession recordingSession,
            List<WebPage> capturedPages,
            SaveToObjectRepositoryDialog addToObjectRepositoryDialog) throws Exception {
        ObjectRepositoryService objectRepositoryService = new ObjectRepositoryService();
        SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult saveToObjectRepositoryDialogResult = addToObjectRepositoryDialog
                .getDialogResult();
        ObjectRepositoryService.SaveActionResult saveResult = objectRepositoryService
                .saveObjectForWebRecorder(saveToObjectRepositoryDialogResult);
        refreshExplorer(saveResult, addToObjectRepositoryDialog.getSelectedParentFolderResult());

        int totalCapturedObjects = countCapturedObjectsRecursively(recordingSession.getCapturedObjects());
        int capturedObjectsNumber = totalCapturedObjects - capturedPages.size();
        int savedObjectsNumber = saveResult.getSavedObjectCount();
        int duplicatedByObjectsID = addToObjectRepositoryDialog.getDuplicatedByObjectsID();
        int duplicatedByHashedAttributes = addToObjectRepositoryDialog.getDuplicatedByHashedAttributes();
        // The enum constant's name is what tracking receives.
        String chosenConflictOption = saveToObjectRepositoryDialogResult.getSelectedConflictOption().name();
        // The duplicate total is the sum of the two duplicate kinds reported by the dialog.
        int duplicatedObjectsNumber = duplicatedByObjectsID + duplicatedByHashedAttributes;

        Trackings.trackSaveWebSpy(capturedObjectsNumber, savedObjectsNumber, duplicatedObjectsNumber,
                duplicatedByObjectsID, duplicatedByHashedAttributes, chosenConflictOption, RECORDER);

        return saveToObjectRepositoryDialogResult;
    }

    /**
     * Counts every node of the captured tree, depth first, including the top level. A null or
     * empty list gives 0. Example: one object with two children, one of which has a child, gives 1
     * + 2 + 1 = 4.
     */
    private int countCapturedObjectsRecursively(List<? extends ICapturedObject> capturedObjects) {
        if (capturedObjects == null || capturedObjects.isEmpty()) {
            return 0;
        }

        int count = capturedObjects.size();
        for (ICapturedObject capturedObject : capturedObjects) {
            List<ICapturedObject> children = capturedObject.getChildren();
            if (children != null && !children.isEmpty()) {
                count += countCapturedObjectsRecursively(children);
            }
        }

        return count;
    }

    /**
     * Posts an asynchronous refresh of the chosen parent folder. Each updated entry holds the
     * primary key at index 0 and the entity at index 1. Only web element entities produce a test
     * object updated event, tagged as triggered by a recording session.
     */
    private void refreshExplorer(ObjectRepositoryService.SaveActionResult saveResult, FolderTreeEntity selectedParentFolder) {
        eventBroker.post("EXPLORER/REFRESH_TREE_ENTITY", selectedParentFolder);
        for (Object[] testObj : saveResult.getUpdatedTestObjectIds()) {
            Object object = testObj[1];
            if (object instanceof WebElementEntity) {
                WebElementEntity webElementEntity = (WebElementEntity) object;
                String webElementPk = String.valueOf(testObj[0]);
                eventBroker.post(
                        "TESTOBJECT/UPDATED",
                        new TestObjectUpdatedEvent(
                                webElementPk, webElementEntity, TestObjectUpdatedEvent.TriggeredBy.RECORDING_SESSION));
            }
        }
    }

    /**
     * Searches the whole application model for the composite part whose id is derived from the
     * test case id. Returns null for a null entity, an absent part, or a part whose object is not
     * a composite part.
     */
    private TestCaseCompositePart getTestCasePartByTestCase(TestCaseEntity testCaseEntity) {
        if (testCaseEntity == null) {
            return null;
        }
        MPart selectedPart = (MPart) modelService.find(
                EntityPartUtil.getTestCaseCompositePartId(testCaseEntity.getId()), application);
        if (selectedPart != null && selectedPart.getObject() instanceof TestCaseCompositePart) {
            return (TestCaseCompositePart) selectedPart.getObject();
        }
        return null;
    }

    /**
     * Steps without an AST reference id are generated fresh by the test case service. Steps with
     * one reuse a node carried over from a continued test case, after its object references are
     * remapped. The assembled tree is printed to Groovy text and parsed again, so the caller
     * receives a new tree built from that text, not the one assembled here.
     */
    private ScriptNodeWrapper buildScriptNodeWrapper(
            IWebRecordingSession recordingSession,
            SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult saveToObjectRepositoryDialogResult)
            throws GroovyParsingException {
        // An empty map when nothing was saved, so step generation and reference remapping find no
        // saved entities.
        Map<WebElement, FileEntity> entitySavedMap = saveToObjectRepositoryDialogResult == null
                ? new HashMap<>()
                : saveToObjectRepositoryDialogResult.getEntitySavedMap();
        List<IStep> capturedSteps = recordingSession.getSteps();
        Map<String, ASTNodeWrapperAdapter> continuedTestCaseNodeWrapperMap =
                recordingSession.getContinuedTestCaseNodeWrapperMap();
        ScriptNodeWrapper scriptNodeWrapper = new ScriptNodeWrapper();
        scriptNodeWrapper.addDefaultImports();
        // Keys is imported on top of the defaults, and the job adds the same import to the target
        // test case.
        scriptNodeWrapper.addImport(Keys.class);
        BlockStatementWrapper blockStatementWrapper = scriptNodeWrapper.getBlock();

        for (IStep step : capturedSteps) {
            if (StringUtils.isBlank(step.getAstRefId())) {
                ExpressionStatementWrapper expressionStatementWrapper =
                        testCaseService.generateTestStep(step, scriptNodeWrapper, entitySavedMap);
                blockStatementWrapper.addChild(expressionStatementWrapper);
            } else { // node was imported from other test case
                // The continued-node map is expected to hold an entry for every referenced id,
                // because the lookup result is used directly on the next line.
                ASTNodeWrapperAdapter astNodeWrapperAdapter = continuedTestCaseNodeWrapperMap.get(step.getAstRefId());
                ASTNodeWrapper astNode = astNodeWrapperAdapter.getAstNodeWrapper();
                // The carried-over node is edited in place before it joins the block.
                updateTestObjectReferencesInAstNode(astNode, entitySavedMap);
                blockStatementWrapper.addChild(astNode);
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        GroovyWrapperParser groovyWrapperParser = new GroovyWrapperParser(stringBuilder);
        groovyWrapperParser.parseGroovyAstIntoScript(scriptNodeWrapper);
        // Parsing the printed text yields the tree that callers receive and that the job copies
        // statements from.
        return GroovyWrapperParser.parseGroovyScriptIntoNodeWrapper(stringBuilder.toString());
    }

    /**
     * Returns without doing anything when no composite part was found. Otherwise it builds and
     * schedules a user job that applies the statements, variables and save, and then updates the
     * explorer. The user profile check is attached as a listener that fires once the job is done.
     */
    private void doGenerateTestScripts(
            TestCaseEntity newTestCase,
            TestCaseCompositePart testCaseCompositePart,
            SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult folderSelectionResult,
            List<WebPage> capturedElements,
            ScriptNodeWrapper wrapper,
            VariableEntity[] variables,
            boolean shouldOverride,
            boolean isNew) {
        if (testCaseCompositePart == null) {
            return;
        }
        TestCasePart testCasePart = testCaseCompositePart.getChildTestCasePart();
        // Input is loaded here, on the calling thread, so the job's UI edit has a tree table input
        // to work on.
        if (testCasePart.getTreeTableInput() == null) {
            testCaseCompositePart.loadTreeTableInput();
        }
        Job job = new Job(ComposerWebuiRecorderMessageConstants.JOB_GENERATE_SCRIPT_MESSAGE) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask(ComposerWebuiRecorderMessageConstants.JOB_GENERATE_SCRIPT_MESSAGE, IProgressMonitor.UNKNOWN);
                    // Runs on the job thread and renames captured elements to their saved names
                    // before the UI edit.
                    addRecordedElements(capturedElements, folderSelectionResult, monitor);
                    // The job runs off the UI thread, and the test case part may only be changed
                    // on it, so the edit runs synchronously there.
                    // A failure on the UI thread is handed back to this job, which reports it.
                    Exception[] failure = new Exception[1];
                    sync.syncExec(new Runnable() {
                        public void run() {
                            try {
                                List<StatementWrapper> children = wrapper.getBlock().getAstChildren();
                                // An empty script leaves the test case unchanged: no imports, no
                                // variables and no save. The job still goes on to the explorer
                                // events.
                                if (children.isEmpty()) {
                                    return;
                                }
                                testCasePart.addDefaultImports();
                                testCasePart.getTreeTableInput().getMainClassNode().addImport(Keys.class);
                                // Replace clears the main block before adding the statements,
                                // while append adds them after the existing ones.
                                if (shouldOverride) {
                                    testCasePart.clearAndAddStatementsToMainBlock(children, TestCaseTreeTableInput.NodeAddType.Add, true);
                                } else {
                                    testCasePart.addStatementsToMainBlock(children, TestCaseTreeTableInput.NodeAddType.Add, true);
                                }
                                testCasePart.addVariables(variables);
                                // Marking the input changed and pushing the main class node to the
                                // composite part come before recorderSave, which receives whether
                                // the test case was just created.
                                testCasePart.getTreeTableInput().setChanged(true);
                                testCaseCompositePart.changeScriptNode(testCasePart.getTreeTableInput().getMainClassNode());
                                testCaseCompositePart.recorderSave(isNew);
                                if (OSUtil.isMacBigSurOrLater() && testCaseCompositePart.getSelectedPart() == testCaseCompositePart.getChildManualPart() && testCasePart.getTestCaseTreeTable() != null) {
                                    // Redraw the tree table when the manual part is selected on macOS Big Sur or later
                                    testCasePart.getTestCaseTreeTable().getTree().redraw();
                                }
                            } catch (Exception e) {
                                logger.error("Exception while save testCaseCompositePart", e);
                                failure[0] = e;
                            }
                        }
                    });
                    // Rethrowing the UI-thread failure here sends it to the catch block below,
                    // which shows the error dialog.
                    if (failure[0] != null) {
                        throw failure[0];
                    }

                    // IEventBroker.send delivers synchronously. The chosen folder's parent is
                    // refreshed first, then the folder is selected and expanded.
                    if (folderSelectionResult != null) {
                        FolderTreeEntity targetFolderTreeEntity = folderSelectionResult.getSelectedParentFolder();
                        eventBroker.send("EXPLORER/REFRESH_TREE_ENTITY", targetFolderTreeEntity.getParent());
                        eventBroker.send("EXPLORER/SET_SELECTED_ITEM", targetFolderTreeEntity);
                        eventBroker.send("EXPLORER/EXPAND_TREE_ENTITY", targetFolderTreeEntity);
                    }
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    // The error dialog must open on the UI thread, so it runs through syncExec,
                    // where Display.getCurrent is the UI display.
                    sync.syncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(
                                    Display.getCurrent().getActiveShell(),
                                    GlobalStringConstants.ERROR,
                                    ComposerWebuiRecorderMessageConstants.HAND_ERROR_MSG_CANNOT_GEN_TEST_STEPS);
                        }
                    });
                    logger.error("Exception while generate test steps", e);
                    // After the error is shown and logged, the job ends with a cancel status.
                    return Status.CANCEL_STATUS;
                } finally {
                    monitor.done();
                }
            }
        };
        // This listener runs whether the job succeeded or failed. newTestCase receives the target
        // test case for both new and existing saves, so the null check only guards a missing
        // entity.
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                UserProfile currentProfile = UserProfileHelper.getCurrentProfile();
                // This fires at most once per profile, because the saved flag is set before the
                // event is posted.
                if (newTestCase != null && currentProfile.isNewUser() && !currentProfile.isDoneRunFirstTestCase()
                        && !currentProfile.isDoneSaveFirstRecord()) {
                    currentProfile.setDoneSaveFirstRecord(true);
                    UserProfileHelper.saveProfile(currentProfile);
                    eventBroker.post("FIRST_TEST_CASE_CREATED", newTestCase);
                }
            }
        });
        // Marked as a user job so its progress is shown to the user.
        job.setUser(true);
        job.schedule();
    }

    /**
     * For each page, the folder it was saved to, if any, becomes its alias, and each child is
     * matched against the saved entities. One unit of work is reported per page. The saved map
     * values for pages are cast to folders.
     */
    private void addRecordedElements(
            List<WebPage> recordedElements,
            SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult folderSelectionResult,
            IProgressMonitor monitor)
            throws Exception {
        // User has not managed to choose the folder destination.
        if (folderSelectionResult == null) {
            return;
        }
        for (WebPage pageElement : recordedElements) {
            FolderEntity importedFolder =
                    (FolderEntity) folderSelectionResult.getEntitySavedMap().get(pageElement);
            if (importedFolder != null) {
                pageElement.setFolderAlias(importedFolder);
            }

            for (WebElement childElement : pageElement.getChildren()) {
                addRecordedElement(childElement, importedFolder, folderSelectionResult);
            }
            monitor.worked(1);
        }
    }

    /**
     * Scans every saved entry for one whose element equals this element and whose root page has
     * the same name. A saved entry without a root, or an element without a root, never matches.
     * The first match's entity name is applied, and WebParent children are handled recursively
     * with the same folder.
     */
    private void addRecordedElement(
            WebElement element,
            FolderEntity parentFolder,
            SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult folderSelectionResult)
            throws Exception {

        FileEntity entity = folderSelectionResult.getEntitySavedMap().entrySet().stream()
                .filter(e -> {
                    WebElement savedElement = e.getKey();
                    WebPage savedRoot = savedElement.getRoot();
                    if (savedRoot == null) {
                        return false;
                    }
                    WebPage root = element.getRoot();
                    if (savedElement.equals(element) && root != null && savedRoot.getName().equals(root.getName())) {
                        return true;
                    }
                    return false;
                })
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(null);

        if (entity != null) {
            element.setName(entity.getName());
        }

        if (element instanceof WebParent) {
            for (WebElement childElement : ((WebParent) element).getChildren()) {
                addRecordedElement(childElement, parentFolder, folderSelectionResult);
            }
        }
    }

    /**
     * For each saved page tagged "cloned", finds the recorded page with the same name, drops its
     * children whose names appear in the clone, and appends the clone to the list. Example:
     * recorded "Login" with children a, b and c, plus a clone "Login" holding b, leaves a and c
     * and adds the clone. A clone whose name has no match makes indexOf return -1, and the
     * resulting exception is logged and skipped.
     */
    private void updateRecordedElementsAfterSavingToObjectRepository(
            List<WebPage> recordedElements, Map<WebElement, FileEntity> entitySavedMap) {
        // Names are captured before clones are appended, so appended clones are never chosen as
        // targets by later clones.
        List<String> recordedElementNames = recordedElements.stream().map(page -> page.getName()).collect(Collectors.toList());
        entitySavedMap.entrySet().stream()
                .filter(entry -> entry.getKey() instanceof WebPage
                        && entry.getKey().getTag() != null
                        && entry.getKey().getTag().equals("cloned"))
                .map(entry -> (WebPage) entry.getKey())
                .forEach(clonedPage -> {
                    try {
                        WebPage recordedWebPage = recordedElements.get(recordedElementNames.indexOf(clonedPage.getName()));
                        List<String> clonedChildNames = clonedPage.getChildren().stream()
                                .map(child -> child.getName())
                                .collect(Collectors.toList());
                        recordedWebPage.getChildren().removeIf(child -> clonedChildNames.contains(child.getName()));
                        recordedElements.add(clonedPage);
                    } catch (Exception e) {
                        logger.error("Exception while update recorded elements after saving to object repository", e);
                    }
                });
    }

    /**
     * Handles a statement that is a method call, or a binary expression with a method call on its
     * right side. It scans that call's direct arguments for findTestObject calls and rewrites each
     * one's first constant argument to the relative id of the saved entity whose element script id
     * matches. Calls nested deeper than the direct arguments are left as they are.
     */
    void updateTestObjectReferencesInAstNode(ASTNodeWrapper astNode, Map<WebElement, FileEntity> entitySavedMap) {
        // Nothing can be remapped without saved entities, and a null node is ignored.
        if (entitySavedMap.isEmpty() || astNode == null) {
            return;
        }
        if (astNode instanceof ExpressionStatementWrapper) {
            ExpressionStatementWrapper expressionStatement = (ExpressionStatementWrapper) astNode;
            ExpressionWrapper expression = expressionStatement.getExpression();
            MethodCallExpressionWrapper methodCall = null;
            if (expression instanceof MethodCallExpressionWrapper) {
                methodCall = (MethodCallExpressionWrapper) expression;
            } else if (expression instanceof BinaryExpressionWrapper) {
                BinaryExpressionWrapper binaryExpr = (BinaryExpressionWrapper) expression;
                ExpressionWrapper rightExpression = binaryExpr.getRightExpression();
                if (rightExpression instanceof MethodCallExpressionWrapper) {
                    methodCall = (MethodCallExpressionWrapper) rightExpression;
                }
            }
            if (methodCall == null) {
                return;
            }
            ArgumentListExpressionWrapper arguments = methodCall.getArguments();
            for (int i = 0; i < arguments.getExpressions().size(); i++) {
                ExpressionWrapper arg = arguments.getExpression(i);
                if (arg instanceof MethodCallExpressionWrapper) {
                    MethodCallExpressionWrapper findTestObjectCall = (MethodCallExpressionWrapper) arg;
                    if (findTestObjectCall.isFindTestObjectMethodCall()) {
                        String currentTestObjectId =
                                AstEntityInputUtil.getEntityRelativeIdFromMethodCall(findTestObjectCall);
                        if (!StringUtils.isBlank(currentTestObjectId)) {
                            FileEntity newEntity = entitySavedMap.entrySet().stream()
                                    .filter(entry -> {
                                        String scriptId = entry.getKey().getScriptId();
                                        // Ids are compared ignoring case, and a null on either
                                        // side is handled by the comparison.
                                        return Strings.CI.equals(currentTestObjectId, scriptId);
                                    })
                                    .reduce((a, b) -> b)
                                    .map(Map.Entry::getValue)
                                    .orElse(null);
                            // Only web element entities replace the reference. Folders and other
                            // entities leave the argument unchanged.
                            if (newEntity instanceof WebElementEntity) {
                                String newTestObjectPath = newEntity.getIdForDisplay();
                                if (findTestObjectCall.getArguments().getExpressions().size() > 0) {
                                    ExpressionWrapper firstArg =
                                            findTestObjectCall.getArguments().getExpression(0);
                                    // Only a literal first argument is rewritten. A variable or
                                    // expression path is left as it is.
                                    if (firstArg instanceof ConstantExpressionWrapper) {
                                        ConstantExpressionWrapper constantExpr = (ConstantExpressionWrapper) firstArg;
                                        constantExpr.setValue(
                                                ObjectRepository.getTestObjectRelativeId(newTestObjectPath));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the selected element of the composer content part stack. It returns it only if its id
     * starts with the test case part prefix and its object is a composite part, and otherwise
     * returns null.
     */
    private TestCaseCompositePart getSelectedTestCasePart() throws Exception {
        MPartStack composerStack = (MPartStack) modelService.find("com.kms.katalon.composer.content", application);
        MPart selectedPart = (MPart) composerStack.getSelectedElement();
        if (selectedPart != null
                && selectedPart.getElementId().startsWith("com.kms.katalon.composer.content.testcase")
                && selectedPart.getObject() instanceof TestCaseCompositePart) {
            return (TestCaseCompositePart) selectedPart.getObject();
        }
        return null;
    }

    /**
     * Offers a free name under the project's test case root, then lets the user confirm it in a
     * dialog. Returns null if the dialog is cancelled. The origin records whether the recording
     * agent was used before. A null result from the save is raised as an error.
     */
    private TestCaseEntity createNewTestCase(Shell activeShell, IWebRecordingSession recordingSession)
            throws Exception {
        FolderTreeEntity parentTreeEntity = new FolderTreeEntity(
                FolderController.getInstance()
                        .getTestCaseRoot(ProjectController.getInstance().getCurrentProject()),
                null);

        FolderEntity parentFolderEntity = (FolderEntity) parentTreeEntity.getObject();
        TestCaseController tcController = TestCaseController.getInstance();
        String suggestedName = tcController.getAvailableTestCaseName(parentFolderEntity, DEFAULT_NEW_TEST_CASE_NAME);

        NewTestCaseDialog dialog = new NewTestCaseDialog(activeShell, parentFolderEntity, suggestedName);
        if (dialog.open() == Dialog.OK) {
            TestCaseEntity entity = (TestCaseEntity) dialog.getEntity();

            if (recordingSession.getRecordingAgentUsedBefore()) {
                entity.setOrigin(TestCaseSource.WEB_RECORDING_AGENT.getValue());
            } else {
                entity.setOrigin(TestCaseSource.WEB_RECORDER.getValue());
            }

            TestCaseEntity testCaseEntity = tcController.saveNewTestCase(entity);
            if (testCaseEntity == null) {
                throw new WebRecordingSaveException("Cannot create test case entity.");
            }

            // The profile is marked as having created its first test case as soon as the entity
            // exists, before any steps are written.
            UserProfile userProfile = UserProfileHelper.getCurrentProfile();
            userProfile.setDoneCreateFirstTestCase(true);
            UserProfileHelper.saveProfile(userProfile);

            IEventBroker eventBroker = EventBrokerSingleton.getInstance().getEventBroker();
            // These events are sent synchronously, so the open handler has run before save looks
            // up the new test case's part by id.
            eventBroker.send("EXPLORER/REFRESH_TREE_ENTITY", parentTreeEntity);
            eventBroker.send("EXPLORER/REFRESH_SELECTED_ITEM", parentTreeEntity);
            eventBroker.send("EXPLORER/SET_SELECTED_ITEM", new TestCaseTreeEntity(testCaseEntity, parentTreeEntity));
            eventBroker.send("TESTCASE/OPEN", testCaseEntity);

            return testCaseEntity;
        }
        return null;
    }

    private List<WebPage> convertCapturedObjects(List<IWebCapturedObject> capturedObjects) {
        return WebElementUtils.convert(capturedObjects);
    }

    /**
     * Posting is asynchronous, and any exception is logged instead of thrown, so an event failure
     * never aborts a save.
     */
    private void publishEvent(String topic, Object data) {
        try {
            eventBroker.post(topic, data);
        } catch (Exception e) {
            logger.error("Exception while publishing event to topic: {}", topic, e);
        }
    }
}
