package com.kms.katalon.composer.testcase.groovy.ast.expressions;

import com.kms.katalon.composer.testcase.groovy.ast.ASTNodeWrapper;

/** Host stand-in: an expression of a test case script. */
public abstract class ExpressionWrapper extends ASTNodeWrapper {
}
