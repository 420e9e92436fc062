/*
 * The parameter kinds; TEST_OBJECT arguments become object repository lookups when steps are
 * generated.
 */
package com.belsatro.recorder.core.constant;

/** The type of a keyword parameter, as the keyword data file names it. */
public enum ParameterType {
    TEST_OBJECT,
    STRING,
    NUMBER
}
