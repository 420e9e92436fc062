package com.kms.katalon.composer.components.impl.util;

/** Host stand-in: ids of the editor parts the host opens for entities. */
public class EntityPartUtil {

    public static String getTestCaseCompositePartId(String testCaseId) {
        return "com.kms.katalon.composer.content.testcase.(" + testCaseId + ")";
    }
}
