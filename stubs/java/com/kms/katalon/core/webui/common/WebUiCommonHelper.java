package com.kms.katalon.core.webui.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/** Host stand-in: web keyword helpers. */
public class WebUiCommonHelper {

    /** Saves the element's screenshot as {@code <folder>/<name>.png} and returns its path. */
    public static String saveWebElementScreenshotAndResize(WebDriver driver, WebElement element, String name,
            String folderPath) throws IOException {
        // The driver is not used here, and the image is saved as it was taken, with no resizing.
        File file = new File(folderPath, name + ".png");
        Files.write(file.toPath(), element.getScreenshotAs(OutputType.BYTES));
        return file.getAbsolutePath();
    }
}
