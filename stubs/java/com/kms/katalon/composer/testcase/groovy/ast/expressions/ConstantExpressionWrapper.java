package com.kms.katalon.composer.testcase.groovy.ast.expressions;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/** Host stand-in: a constant (string, number, boolean or null) in a test case script. */
@Getter
@Setter
@AllArgsConstructor
public class ConstantExpressionWrapper extends ExpressionWrapper {
    private Object value;

    @Override
    public String getText() {
        if (value instanceof String) {
            return "'" + ((String) value).replace("\\", "\\\\").replace("'", "\\'") + "'";
        }
        return String.valueOf(value);
    }
}
