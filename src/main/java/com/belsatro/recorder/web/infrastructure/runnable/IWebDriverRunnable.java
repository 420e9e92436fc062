/*
 * Read access to the browser driver for code outside the runner.
 */
package com.belsatro.recorder.web.infrastructure.runnable;

import org.openqa.selenium.WebDriver;

/** Runs the recording browser; the driver is null until it has started. */
public interface IWebDriverRunnable {

    WebDriver getWebDriver();
}
