package com.kms.katalon.composer.testcase.util;

import java.util.Objects;

import com.kms.katalon.composer.testcase.groovy.ast.expressions.ArgumentListExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.ConstantExpressionWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.expressions.MethodCallExpressionWrapper;

/** Host stand-in: reads entity ids out of script expressions. */
public class AstEntityInputUtil {

    /** The constant first argument of the call, e.g. {@code Page_A/b}; null otherwise. */
    public static String getEntityRelativeIdFromMethodCall(MethodCallExpressionWrapper call) {
        ArgumentListExpressionWrapper arguments = call.getArguments();
        if (arguments.getExpressions().isEmpty()
                || !(arguments.getExpression(0) instanceof ConstantExpressionWrapper)) {
            return null;
        }
        return Objects.toString(((ConstantExpressionWrapper) arguments.getExpression(0)).getValue(), null);
    }
}
