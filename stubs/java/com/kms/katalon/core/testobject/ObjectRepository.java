package com.kms.katalon.core.testobject;

/** Host stand-in: test object ids as scripts write them. */
public class ObjectRepository {
    private static final String ROOT_PREFIX = "Object Repository/";

    /** Drops the {@code Object Repository/} prefix from a display id. */
    public static String getTestObjectRelativeId(String testObjectId) {
        return testObjectId != null && testObjectId.startsWith(ROOT_PREFIX)
                ? testObjectId.substring(ROOT_PREFIX.length())
                : testObjectId;
    }
}
