package com.kms.katalon.objectspy.element;

/** Host stand-in: a captured frame or iframe and the elements inside it. */
public class WebFrame extends WebParent {

    public WebFrame(String name) {
        super(name);
    }
}
