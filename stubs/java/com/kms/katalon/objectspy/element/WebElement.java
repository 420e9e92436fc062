package com.kms.katalon.objectspy.element;

import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.entity.repository.WebElementPropertyEntity;
import com.kms.katalon.entity.repository.WebElementXpathEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: an element captured by the object spy, before it is saved to the object repository. */
@Getter
@Setter
public class WebElement {
    private String name;
    private WebParent parent;
    private final List<WebElementPropertyEntity> properties = new ArrayList<>();
    private final List<WebElementXpathEntity> xpaths = new ArrayList<>();
    private SelectorMethod selectorMethod;
    private final Map<SelectorMethod, String> selectorCollection = new HashMap<>();
    private String windowTitle;
    private String tag;

    public WebElement(String name) {
        this.name = name;
    }

    /** Also adds this element to the new parent's children. */
    public void setParent(WebParent parent) {
        this.parent = parent;
        if (parent != null) {
            parent.getChildren().add(this);
        }
    }

    public void addProperty(WebElementPropertyEntity property) {
        properties.add(property);
    }

    public void setSelectorValue(SelectorMethod selectorMethod, String value) {
        selectorCollection.put(selectorMethod, value);
    }

    public WebPage getRoot() {
        return parent == null ? null : parent.getRoot();
    }

    /** The name path from the page, e.g. {@code Page_Login/input_user}. */
    public String getScriptId() {
        return parent == null ? name : parent.getScriptId() + "/" + name;
    }
}
