/*
 * Launches a Chrome session when run and exposes the driver through the interface. The field is
 * volatile so a thread other than the one calling run sees the assignment; the driver stays null
 * before run and if it fails to start.
 */
package com.belsatro.recorder.web.infrastructure.runnable;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Starts the recording browser with the given options and opens the start URL. */
public class WebDriverRunnable implements IWebDriverRunnable, Runnable {

    private static final Logger logger = LoggerFactory.getLogger(WebDriverRunnable.class);

    private final ChromeOptions options;

    private final String startUrl;

    private volatile WebDriver webDriver;

    public WebDriverRunnable(ChromeOptions options, String startUrl) {
        this.options = options;
        this.startUrl = startUrl;
    }

    @Override
    public void run() {
        webDriver = new ChromeDriver(options);
        // The driver is published before the start page loads, so readers may get a driver that is
        // still navigating; any failure here propagates out of run.
        webDriver.get(startUrl);
        logger.debug("Recording browser opened {}", startUrl);
    }

    @Override
    public WebDriver getWebDriver() {
        return webDriver;
    }
}
