package com.kms.katalon.core.testobject;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: how a test object property is matched. */
@Getter
@AllArgsConstructor
public enum ConditionType {
    EQUALS("equals"),
    NOT_EQUAL("not equal"),
    CONTAINS("contains"),
    NOT_CONTAIN("not contain"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with"),
    MATCHES_REGEX("matches regex"),
    NOT_MATCH_REGEX("not match regex");

    private final String text;

    /** Takes the constant's name or its text, ignoring case. */
    public static ConditionType fromValue(String value) {
        return Arrays.stream(values())
                .filter(c -> c.name().equalsIgnoreCase(value) || c.text.equalsIgnoreCase(value))
                .findFirst()
                .orElse(null);
    }
}
