package com.kms.katalon.composer.testcase.groovy.ast.statements;

import com.kms.katalon.composer.testcase.groovy.ast.ASTNodeWrapper;

/** Host stand-in: a statement of a test case script; read back from text it keeps that text. */
public class StatementWrapper extends ASTNodeWrapper {
    private String text;

    public StatementWrapper(String text) {
        this.text = text;
    }

    protected StatementWrapper() {
    }

    @Override
    public String getText() {
        return text;
    }
}
