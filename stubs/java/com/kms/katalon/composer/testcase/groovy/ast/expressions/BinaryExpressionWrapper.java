package com.kms.katalon.composer.testcase.groovy.ast.expressions;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: a binary expression such as an assignment {@code a = b}. */
@AllArgsConstructor
public class BinaryExpressionWrapper extends ExpressionWrapper {
    private ExpressionWrapper leftExpression;
    private String operation;
    @Getter
    private ExpressionWrapper rightExpression;

    @Override
    public String getText() {
        return leftExpression.getText() + " " + operation + " " + rightExpression.getText();
    }
}
