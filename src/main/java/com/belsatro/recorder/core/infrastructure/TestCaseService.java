/*
 * Builds a host script statement that calls the step's keyword on WebUI, with one expression per
 * recorded argument. Each argument is paired by index with the definition's parameter: test object
 * parameters become a findTestObject call, and everything else becomes a constant. The
 * saved-entity map affects only test object arguments, redirecting them to the id of the matching
 * saved entity.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.model.IParameter;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ArgumentListExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ConstantExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.MethodCallExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.core.testobject.ObjectRepository;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.repository.WebElementEntity;
import com.kms.katalon.objectspy.element.WebElement;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Strings;
import org.eclipse.e4.core.di.annotations.Creatable;

/** Generates the statement {@code WebUI.<keyword>(<arguments>)} of a keyword step. */
@Creatable
@Singleton
public class TestCaseService implements ITestCaseService {

    private static final String WEB_UI = "WebUI";
    private static final String FIND_TEST_OBJECT = "findTestObject";

    @Override
    public ExpressionStatementWrapper generateTestStep(IStep step, ScriptNodeWrapper scriptNodeWrapper,
            Map<WebElement, FileEntity> entitySavedMap) {
        List<? extends IParameter> parameters = step.getKeywordDefinition().getParameters();
        List<ExpressionWrapper> arguments = new ArrayList<>();
        for (int i = 0; i < step.getArguments().size(); i++) {
            Object argument = step.getArguments().get(i);
            // Arguments beyond the parameter list get a null parameter and fall into the constant
            // branch. For example, three arguments against two parameters make the third a
            // constant.
            IParameter parameter = i < parameters.size() ? parameters.get(i) : null;
            // instanceof is false for null, so this test also covers the missing-parameter case.
            if (parameter instanceof SingleParameter
                    && ParameterType.TEST_OBJECT == ((SingleParameter) parameter).getType()) {
                // String.valueOf turns a null argument into the text "null" rather than failing.
                arguments.add(findTestObject(String.valueOf(argument), entitySavedMap));
            } else {
                // The raw argument object is wrapped unchanged, whatever its type.
                arguments.add(new ConstantExpressionWrapper(argument));
            }
        }
        return new ExpressionStatementWrapper(new MethodCallExpressionWrapper(WEB_UI,
                step.getKeywordDefinition().getKeywordRef().getName(), new ArgumentListExpressionWrapper(arguments)));
    }

    /** Points at the saved entity whose element has the argument's script id, ignoring case. */
    private MethodCallExpressionWrapper findTestObject(String testObjectId, Map<WebElement, FileEntity> entitySavedMap) {
        // The argument is converted by the host's relative-id rule before it is compared with each
        // element's script id.
        String relativeId = ObjectRepository.getTestObjectRelativeId(testObjectId);
        // Only entries whose element script id matches, ignoring case, and whose value is a
        // WebElementEntity count. The reduce keeps the last such entry in the map's iteration
        // order. With no match, the converted argument itself is used, so an unsaved object still
        // yields a lookup by its own id.
        String savedId = entitySavedMap.entrySet().stream()
                .filter(entry -> Strings.CI.equals(relativeId, entry.getKey().getScriptId()))
                .map(Map.Entry::getValue)
                .filter(WebElementEntity.class::isInstance)
                .map(entity -> ObjectRepository.getTestObjectRelativeId(entity.getIdForDisplay()))
                .reduce((a, b) -> b)
                .orElse(relativeId);
        List<ExpressionWrapper> arguments = new ArrayList<>();
        arguments.add(new ConstantExpressionWrapper(savedId));
        // The call is built without a receiver, with the id as its only constant argument.
        return new MethodCallExpressionWrapper(null, FIND_TEST_OBJECT, new ArgumentListExpressionWrapper(arguments));
    }
}
