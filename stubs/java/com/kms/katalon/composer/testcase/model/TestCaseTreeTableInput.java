package com.kms.katalon.composer.testcase.model;

import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: the script shown in a test case's step table, with its dirty flag. */
@Getter
public class TestCaseTreeTableInput {
    private final ScriptNodeWrapper mainClassNode;
    @Setter
    private boolean changed;

    public TestCaseTreeTableInput(ScriptNodeWrapper mainClassNode) {
        this.mainClassNode = mainClassNode;
    }

    /** Where new steps go; only appending is used. */
    public enum NodeAddType {
        Add
    }
}
