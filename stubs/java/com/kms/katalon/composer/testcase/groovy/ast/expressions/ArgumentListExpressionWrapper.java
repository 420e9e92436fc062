package com.kms.katalon.composer.testcase.groovy.ast.expressions;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: the arguments of a method call in a test case script. */
@Getter
@AllArgsConstructor
public class ArgumentListExpressionWrapper extends ExpressionWrapper {
    private List<ExpressionWrapper> expressions;

    public ExpressionWrapper getExpression(int index) {
        return expressions.get(index);
    }

    @Override
    public String getText() {
        return expressions.stream().map(ExpressionWrapper::getText).collect(Collectors.joining(", "));
    }
}
