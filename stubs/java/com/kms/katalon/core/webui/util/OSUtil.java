package com.kms.katalon.core.webui.util;

/** Host stand-in: operating system checks. */
public class OSUtil {

    public static boolean isMacBigSurOrLater() {
        String os = System.getProperty("os.name").toLowerCase();
        return os.contains("mac") && !System.getProperty("os.version").startsWith("10.");
    }
}
