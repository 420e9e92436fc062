/*
 * Immutable xpath data; only matchCondition is settable.
 */
package com.kms.katalon.entity.repository;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: one xpath of a test object. */
@Getter
public class WebElementXpathEntity {
    private final String name;
    private final String value;
    private final boolean isSelected;
    @Setter
    private String matchCondition;

    public WebElementXpathEntity(String name, String value, boolean isSelected) {
        this.name = name;
        this.value = value;
        this.isSelected = isSelected;
    }
}
