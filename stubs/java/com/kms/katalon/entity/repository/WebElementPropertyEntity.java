package com.kms.katalon.entity.repository;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: one attribute of a test object. */
@Getter
@AllArgsConstructor
public class WebElementPropertyEntity {
    private String name;
    private String type;
    private String value;
    private String matchCondition;
    private boolean isSelected;
}
