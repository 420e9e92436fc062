/*
 * A read view of a captured object: its identity, its parent and children, and the attributes and
 * XPaths it was captured with. It also holds its locators, one per locator type, and which type is
 * current.
 */
package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.LocatorType;

import java.util.List;
import java.util.Map;

/** An object captured during recording, with its place in the captured tree. */
public interface ICapturedObject {

    String getId();

    String getName();

    ICapturedObject getParent();

    List<ICapturedObject> getChildren();

    boolean hasChild();

    List<? extends ICapturedObjectAttribute> getAttributes();

    List<? extends ICapturedObjectXPath> getXPaths();

    LocatorType getLocatorType();

    Map<LocatorType, String> getLocators();

    String getLocator(LocatorType locatorType);
}
