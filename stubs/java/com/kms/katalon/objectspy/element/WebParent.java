package com.kms.katalon.objectspy.element;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/** Host stand-in: a captured element that holds other captured elements. */
@Getter
public class WebParent extends WebElement {
    private final List<WebElement> children = new ArrayList<>();

    public WebParent(String name) {
        super(name);
    }
}
