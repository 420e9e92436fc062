/*
 * The kinds a web capture distinguishes, from the whole page down to a single element.
 */
package com.belsatro.recorder.web.constant;

/** The kind of a captured web object. */
public enum WebCapturedObjectType {
    PAGE,
    IFRAME,
    SHADOW_ROOT,
    ELEMENT
}
