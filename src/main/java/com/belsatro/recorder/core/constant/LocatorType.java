/*
 * The locating strategies a captured object can use; each object stores one locator string per
 * strategy and names its current one.
 */
package com.belsatro.recorder.core.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** How a captured object is located; the display name is the host's selector method name. */
@Getter
@AllArgsConstructor
public enum LocatorType {
    ATTRIBUTES("Attributes"),
    XPATH("XPath"),
    CSS("CSS"),
    SMART_LOCATOR("Smart Locator"),
    IMAGE("Image");

    private final String displayName;
}
