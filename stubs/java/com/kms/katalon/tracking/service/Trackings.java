package com.kms.katalon.tracking.service;

/** Host stand-in for usage analytics, which is not rebuilt: every call does nothing. */
public class Trackings {

    public static void trackWebRecordStepByContextMenu(String keywordName) {
    }

    public static void trackSaveWebSpy(int capturedObjects, int savedObjects, int duplicatedObjects,
            int duplicatedByObjectsId, int duplicatedByHashedAttributes, String conflictOption, String capturedBy) {
    }
}
