package com.kms.katalon.constants;

/** Host stand-in: shared UI strings. */
public class GlobalStringConstants {
    public static final String CONFIRMATION = "Confirmation";
    public static final String ERROR = "Error";
}
