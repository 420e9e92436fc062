package com.kms.katalon.entity.variable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: a test case variable with its default value (Groovy text). */
@Getter
@AllArgsConstructor
public class VariableEntity {
    private String name;
    private String defaultValue;
}
