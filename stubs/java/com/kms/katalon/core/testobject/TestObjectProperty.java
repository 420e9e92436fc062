package com.kms.katalon.core.testobject;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: a property or an xpath of a runnable test object. */
@Getter
@AllArgsConstructor
public class TestObjectProperty {
    private String name;
    private ConditionType condition;
    private String value;
    private boolean active;
}
