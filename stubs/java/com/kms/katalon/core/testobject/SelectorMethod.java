package com.kms.katalon.core.testobject;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: how a test object is located. */
@Getter
@AllArgsConstructor
public enum SelectorMethod {
    BASIC("Attributes"),
    XPATH("XPath"),
    CSS("CSS"),
    IMAGE("Image"),
    SMART_LOCATOR("Smart Locator");

    private final String displayName;

    public static SelectorMethod fromDisplayName(String displayName) {
        return Arrays.stream(values()).filter(m -> m.displayName.equals(displayName)).findFirst().orElse(null);
    }
}
