package com.kms.katalon.objectspy.element;

/** Host stand-in: a captured shadow root and the elements inside it. */
public class WebShadow extends WebParent {

    public WebShadow(String name) {
        super(name);
    }
}
