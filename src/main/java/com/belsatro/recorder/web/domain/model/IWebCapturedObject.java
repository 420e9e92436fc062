/*
 * Adds what only the web needs to the generic captured object: which kind of node it is and the
 * title of its window.
 */
package com.belsatro.recorder.web.domain.model;

import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.web.constant.WebCapturedObjectType;

/** A captured object of a web page: the page itself, a frame, a shadow root or an element. */
public interface IWebCapturedObject extends ICapturedObject {

    WebCapturedObjectType getType();

    String getWindowTitle();
}
