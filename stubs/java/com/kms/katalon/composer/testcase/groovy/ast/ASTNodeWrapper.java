package com.kms.katalon.composer.testcase.groovy.ast;

/** Host stand-in: a node of a test case script that prints itself as Groovy text. */
public abstract class ASTNodeWrapper {

    public abstract String getText();
}
