package com.kms.katalon.core.testobject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: the runnable test object that keywords take. */
@Getter
@Setter
public class TestObject {
    private final String objectId;
    private TestObject parentObject;
    private boolean parentObjectShadowRoot;
    private final List<TestObjectProperty> properties = new ArrayList<>();
    private final List<TestObjectProperty> xpaths = new ArrayList<>();
    private SelectorMethod selectorMethod;
    private final Map<SelectorMethod, String> selectorCollection = new HashMap<>();
    private Map<SelectorMethod, String> smartSelectorCollection;

    public TestObject(String objectId) {
        this.objectId = objectId;
    }

    public void addProperty(String name, ConditionType condition, String value, boolean active) {
        properties.add(new TestObjectProperty(name, condition, value, active));
    }

    public void addXpath(String name, ConditionType condition, String value, boolean active) {
        xpaths.add(new TestObjectProperty(name, condition, value, active));
    }

    public void setSelectorValue(SelectorMethod selectorMethod, String value) {
        selectorCollection.put(selectorMethod, value);
    }
}
