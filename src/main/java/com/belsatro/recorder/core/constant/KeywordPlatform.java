/*
 * The platforms that keyword definitions are grouped under; web is the only one.
 */
package com.belsatro.recorder.core.constant;

/** The platform whose keywords a step uses. */
public enum KeywordPlatform {
    WEB
}
