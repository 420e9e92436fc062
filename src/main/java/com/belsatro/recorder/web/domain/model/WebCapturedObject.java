/*
 * A mutable bean behind the web captured object view. Every collection starts empty, so the
 * getters return non-null lists and a non-null map until a setter replaces them. Lombok names the
 * getter for xPaths getXPaths, which matches the interface.
 */
package com.belsatro.recorder.web.domain.model;

import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.model.CapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.CapturedObjectXPath;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.web.constant.WebCapturedObjectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** A captured web object; its id is its object repository path, e.g. {@code Object Repository/Page_Login/input_user}. */
@Getter
@Setter
public class WebCapturedObject implements IWebCapturedObject {
    private String id;
    private String name;
    private WebCapturedObjectType type;
    private ICapturedObject parent;
    /**
     * Parent and children are separate fields: setting one does not update the other, so callers
     * must link both sides themselves.
     */
    private List<ICapturedObject> children = new ArrayList<>();
    private List<CapturedObjectAttribute> attributes = new ArrayList<>();
    private List<CapturedObjectXPath> xPaths = new ArrayList<>();
    private LocatorType locatorType;
    private Map<LocatorType, String> locators = new HashMap<>();
    private String windowTitle;

    @Override
    public boolean hasChild() {
        return !children.isEmpty();
    }

    @Override
    public String getLocator(LocatorType locatorType) {
        // Returns null for a type with no stored locator; locatorType is never checked against
        // this map.
        return locators.get(locatorType);
    }
}
