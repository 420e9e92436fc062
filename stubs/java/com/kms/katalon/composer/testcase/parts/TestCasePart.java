package com.kms.katalon.composer.testcase.parts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput;
import com.kms.katalon.entity.variable.VariableEntity;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/** Host stand-in: the script view of an open test case, kept in memory. */
@Getter
public class TestCasePart {
    /** Null until the composite part loads it. */
    @Setter(AccessLevel.PACKAGE)
    private TestCaseTreeTableInput treeTableInput;
    private final List<VariableEntity> variables = new ArrayList<>();

    public void addDefaultImports() {
        treeTableInput.getMainClassNode().addDefaultImports();
    }

    public void clearAndAddStatementsToMainBlock(List<StatementWrapper> statements,
            TestCaseTreeTableInput.NodeAddType addType, boolean commitEditing) {
        treeTableInput.getMainClassNode().getBlock().getAstChildren().clear();
        addStatementsToMainBlock(statements, addType, commitEditing);
    }

    public void addStatementsToMainBlock(List<StatementWrapper> statements,
            TestCaseTreeTableInput.NodeAddType addType, boolean commitEditing) {
        // The addType and commitEditing arguments are ignored here: the statements always go to
        // the end of the main block, and no tree is refreshed.
        treeTableInput.getMainClassNode().getBlock().getAstChildren().addAll(statements);
    }

    public void addVariables(VariableEntity[] variables) {
        Collections.addAll(this.variables, variables);
    }

    /** No UI tree here. */
    public TreeViewer getTestCaseTreeTable() {
        return null;
    }
}
