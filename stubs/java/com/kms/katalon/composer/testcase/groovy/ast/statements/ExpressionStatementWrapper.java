package com.kms.katalon.composer.testcase.groovy.ast.statements;

import com.kms.katalon.composer.testcase.groovy.ast.expressions.ExpressionWrapper;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: a statement made of one expression, e.g. a keyword call. */
@Getter
@AllArgsConstructor
public class ExpressionStatementWrapper extends StatementWrapper {
    private ExpressionWrapper expression;

    @Override
    public String getText() {
        return expression.getText();
    }
}
