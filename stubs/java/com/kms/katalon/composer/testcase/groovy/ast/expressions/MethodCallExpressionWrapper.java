package com.kms.katalon.composer.testcase.groovy.ast.expressions;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: a method call such as {@code WebUI.click(findTestObject('Page_A/b'))}. */
@AllArgsConstructor
public class MethodCallExpressionWrapper extends ExpressionWrapper {
    /** The receiver as text, e.g. {@code WebUI}; null for a call without receiver. */
    private String objectExpression;
    private String method;
    @Getter
    private ArgumentListExpressionWrapper arguments;

    public boolean isFindTestObjectMethodCall() {
        return "findTestObject".equals(method);
    }

    @Override
    public String getText() {
        String call = method + "(" + arguments.getText() + ")";
        return objectExpression == null ? call : objectExpression + "." + call;
    }
}
