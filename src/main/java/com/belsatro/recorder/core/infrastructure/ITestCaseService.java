/*
 * Builds one host script statement from a step; the map from captured web elements to saved
 * entities lets test object arguments refer to the saved entities.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.domain.model.IStep;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.objectspy.element.WebElement;

import java.util.Map;

/** Turns recorded steps into test case statements. */
public interface ITestCaseService {

    ExpressionStatementWrapper generateTestStep(IStep step, ScriptNodeWrapper scriptNodeWrapper,
            Map<WebElement, FileEntity> entitySavedMap);
}
