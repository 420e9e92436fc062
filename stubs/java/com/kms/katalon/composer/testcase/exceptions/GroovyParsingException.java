package com.kms.katalon.composer.testcase.exceptions;

/** Host stand-in: a test case script could not be parsed. */
public class GroovyParsingException extends Exception {
    private static final long serialVersionUID = 1L;

    public GroovyParsingException(String message) {
        super(message);
    }
}
