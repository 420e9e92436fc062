/*
 * Decides whether a newly captured web recording step is appended to the session or merged into
 * its last step, and builds keyword steps from a platform, a name and an argument count.
 * handleAddingCapturedStep compares only the session's last step with the captured one and applies
 * its rules in a fixed order: text entry after a click on the same test object, then an action
 * picked from a right-click menu, then a repeated click or text entry on the same first argument.
 * Parsing raw engine data into a step is handed to the captured step service.
 */
package com.belsatro.recorder.web.domain.manager;

import com.google.gson.JsonSyntaxException;
import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.model.IParameter;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.belsatro.recorder.core.infrastructure.IKeywordDefinitionProvider;
import com.belsatro.recorder.web.constant.StepAddingBehavior;
import com.belsatro.recorder.web.domain.model.IWebCapturedObject;
import com.belsatro.recorder.web.domain.model.IWebRecordingSession;
import com.belsatro.recorder.web.infrastructure.IWebCapturedStepService;
import com.kms.katalon.tracking.service.Trackings;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.e4.core.di.annotations.Creatable;

@Creatable
@Singleton
public class WebCapturedStepManager implements IWebCapturedStepManager {

    private final IWebCapturedStepService capturedStepService;
    private final IKeywordDefinitionProvider keywordDefinitionProvider;

    @Inject
    public WebCapturedStepManager(IWebCapturedStepService capturedStepService,
                                  IKeywordDefinitionProvider keywordDefinitionProvider) {
        this.capturedStepService = capturedStepService;
        this.keywordDefinitionProvider = keywordDefinitionProvider;
    }

    /**
     * Passes the engine's raw data straight to the service, and parse and encoding errors reach
     * the caller unchanged.
     */
    public IStep parseStepFromCapturedActionFromEngine(String data, IWebCapturedObject capturedObject) throws JsonSyntaxException, UnsupportedEncodingException {
        return capturedStepService.parseStepFromCapturedActionFromEngine(data, capturedObject);
    }

    /**
     * Only reads the session's steps and returns a decision, UPDATE_LAST_STEP when a merge rule
     * matches and ADD_NEW_STEP otherwise. A null or empty step list adds a new step.
     */
    @Override
    public StepAddingBehavior handleAddingCapturedStep(IWebRecordingSession recorderSession, IStep capturedStep) {
        List<IStep> steps = recorderSession.getSteps();
        if (CollectionUtils.isEmpty(steps)) {
            return StepAddingBehavior.ADD_NEW_STEP;
        }

        // The merge rules read keyword definitions and arguments, so both the last step and the
        // captured step must be KeywordStep instances.
        if (!(steps.get(steps.size() - 1) instanceof KeywordStep)
                || !(capturedStep instanceof KeywordStep)) {
            return StepAddingBehavior.ADD_NEW_STEP;
        }

        KeywordStep lastStep = (KeywordStep) steps.get(steps.size() - 1);
        String lastKeywordName = lastStep.getKeywordDefinition().getKeywordRef().getName();
        String capturedKeywordName = capturedStep.getKeywordDefinition().getKeywordRef().getName();

        // A setText or setEncryptedText right after a click folds into that click when both target
        // the same test object, compared ignoring case. For example, click on Page/input_user
        // followed by setText on page/INPUT_USER gives UPDATE_LAST_STEP. If neither step has a
        // test object argument, both sides are null and also count as equal. A different object
        // returns ADD_NEW_STEP here without trying the later rules.
        if (("setText".equals(capturedKeywordName) || "setEncryptedText".equals(capturedKeywordName))
                && "click".equals(lastKeywordName)) {
            String lastStepTargetTestObject = getTestObjectArgument(lastStep);
            String capturedStepTargetTestObject = getTestObjectArgument(capturedStep);
            return Strings.CI.equals(lastStepTargetTestObject, capturedStepTargetTestObject)
                    ? StepAddingBehavior.UPDATE_LAST_STEP
                    : StepAddingBehavior.ADD_NEW_STEP;
        }

        // for merging steps from context menu
        if (isActionFromContextMenu(lastStep, (KeywordStep) capturedStep)) {
            // Tracking is sent only for this context-menu merge, with the captured keyword name.
            Trackings.trackWebRecordStepByContextMenu(capturedStep.getKeywordDefinition().getKeywordRef().getName());
            return StepAddingBehavior.UPDATE_LAST_STEP;
        }

        // for merging same or duplicate steps
        if (shouldOverrideLastStep(lastStep, (KeywordStep) capturedStep)) {
            return StepAddingBehavior.UPDATE_LAST_STEP;
        }

        return StepAddingBehavior.ADD_NEW_STEP;
    }

    /**
     * Finds the first SingleParameter of type TEST_OBJECT and returns the step argument at that
     * same index, so arguments must line up with parameters by position. It gives null when there
     * is no such parameter, when the argument list is null or too short, or when the argument is
     * not a String.
     */
    private String getTestObjectArgument(IStep step) {
        for (int i = 0; i < step.getKeywordDefinition().getParameters().size(); i++) {
            IParameter parameter = step.getKeywordDefinition().getParameters().get(i);
            if (parameter instanceof SingleParameter) {
                SingleParameter singleParameter = (SingleParameter) parameter;
                if (ParameterType.TEST_OBJECT == singleParameter.getType()) {
                    Object arg = step.getArguments() != null && step.getArguments().size() > i
                            ? step.getArguments().get(i)
                            : null;
                    return (arg instanceof String) ? (String) arg : null;
                }
            }
        }
        return null;
    }

    /**
     * A null, zero or negative argCount uses the lookup by platform and name alone. A count of 1
     * or more is passed on to the lookup as well.
     */
    @Override
    public IStep createKeywordStep(KeywordPlatform platform, String keywordName, Integer argCount) {
        KeywordStep step = new KeywordStep();
        if (argCount != null && argCount > 0) {
            step.setKeywordDefinition(keywordDefinitionProvider.lookup(platform, keywordName, argCount));
        } else {
            step.setKeywordDefinition(keywordDefinitionProvider.lookup(platform, keywordName));
        }
        return step;
    }

    /**
     * True when the last step is rightClick and the captured keyword name contains verify, waitFor
     * or mouseOver as a case-sensitive substring, with the same first argument. For example,
     * rightClick(Page/menu, x) followed by verifyElementPresent(Page/menu, y) matches.
     */
    private boolean isActionFromContextMenu(KeywordStep lastStep, KeywordStep capturedStep) {
        String lastKeywordName = lastStep.getKeywordDefinition().getKeywordRef().getName();
        String capturedKeywordName = capturedStep.getKeywordDefinition().getKeywordRef().getName();
        boolean hasChosenFromContextMenu = Strings.CS.containsAny(capturedKeywordName, "verify", "waitFor", "mouseOver");

        String lastStepTargetElement = null;
        // The first argument is read only when a step has at least two arguments. A step with
        // exactly one argument gets a null target and cannot match.
        if (lastStep.getArguments() != null && lastStep.getArguments().size() > 1) {
            Object lastArg = lastStep.getArguments().get(0);
            lastStepTargetElement = (lastArg instanceof String) ? (String) lastArg : null;
        }

        String capturedStepTargetElement = null;
        if (capturedStep.getArguments() != null && capturedStep.getArguments().size() > 1) {
            Object capturedArg = capturedStep.getArguments().get(0);
            capturedStepTargetElement = (capturedArg instanceof String) ? (String) capturedArg : null;
        }

        if ("rightClick".equals(lastKeywordName)
                && lastStepTargetElement != null
                && lastStepTargetElement.equals(capturedStepTargetElement)
                && hasChosenFromContextMenu) {
            return true;
        }

        return false;
    }

    /**
     * Requires identical keyword names, compared case-sensitively, and then a setText,
     * setEncryptedText or click name with an equal first argument. For example, two clicks on the
     * same object collapse into one step.
     */
    private boolean shouldOverrideLastStep(KeywordStep lastStep, KeywordStep newStep) {
        if (!Strings.CS.equals(lastStep.getKeywordDefinition().getKeywordRef().getName(), newStep.getKeywordDefinition().getKeywordRef().getName())) {
            return false;
        }

        if (isDuplicatedStepWithFirstArgument(lastStep, newStep,
                "setText", "setEncryptedText")) {
            return true;
        }

        if (isDuplicatedStepWithFirstArgument(lastStep, newStep, "click")) {
            return true;
        }

        return false;
    }

    /**
     * keywordNames is the allowed set for the last step's name. A null or missing first argument
     * on the last step never matches.
     */
    private boolean isDuplicatedStepWithFirstArgument(KeywordStep lastStep, KeywordStep newStep, String... keywordNames) {
        String lastKeywordName = lastStep.getKeywordDefinition().getKeywordRef().getName();
        boolean isKeywordMatch = false;
        for (String keywordName : keywordNames) {
            if (Strings.CS.equals(lastKeywordName, keywordName)) {
                isKeywordMatch = true;
                break;
            }
        }

        if (!isKeywordMatch) {
            return false;
        }

        Object lastStepFirstArg = (lastStep.getArguments() != null && !lastStep.getArguments().isEmpty())
                ? lastStep.getArguments().get(0)
                : null;
        Object newStepFirstArg = (newStep.getArguments() != null && !newStep.getArguments().isEmpty())
                ? newStep.getArguments().get(0)
                : null;

        return lastStepFirstArg != null && lastStepFirstArg.equals(newStepFirstArg);
    }


}
