/*
 * Connects recorder captured objects to a live Selenium browser and to Katalon model classes.
 * verifyAndHighlightElement checks the driver, optionally moves to the window with the captured
 * title, finds matches through findWebElements, and highlights them on a thread it joins before
 * returning the count. findWebElements first enters any frames through the recursive
 * switchToFrame, then picks a smart-locator script, a shadow-root CSS script or a Selenium By.
 * takeScreenShot reuses that lookup to save the first match under the project's screenshot folder.
 * buildTestObject walks parents upward into a TestObject chain, while convert walks children
 * downward into objectspy WebPage trees; the frame and window that the driver is switched to
 * persist after these calls return.
 */
package com.belsatro.recorder.web.infrastructure.util;

import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.ICapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.ICapturedObjectXPath;
import com.belsatro.recorder.web.constant.WebCapturedObjectType;
import com.belsatro.recorder.web.domain.exception.WebRecordingConnectionClosedException;
import com.belsatro.recorder.web.domain.model.IWebCapturedObject;
import com.belsatro.recorder.web.infrastructure.runnable.IWebDriverRunnable;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.testobject.ConditionType;
import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.core.testobject.TestObject;
import com.kms.katalon.core.webui.common.WebUiCommonHelper;
import com.kms.katalon.entity.repository.WebElementPropertyEntity;
import com.kms.katalon.entity.repository.WebElementXpathEntity;
import com.kms.katalon.objectspy.element.WebFrame;
import com.kms.katalon.objectspy.element.WebPage;
import com.kms.katalon.objectspy.element.WebParent;
import com.kms.katalon.objectspy.element.WebShadow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WebElementUtils {

    private static final Logger logger = LoggerFactory.getLogger(WebElementUtils.class.getName());

    /**
     * Bundle-relative path that loadHighlightJSFromResource resolves through FileLocator against
     * this class's OSGi bundle.
     */
    private static final String HIGHLIGHT_JS_PATH = "/resources/js/highlight.js";

    /**
     * Prefix joined with the chain from getCssSelectorFromShadowDom and a trailing semicolon,
     * giving a script whose return value is the located element or null.
     */
    private static final String DOCUMENT_QUERY_SELECTOR = "return document.querySelector";

    /**
     * Joined between the selector groups of nested shadow roots, so each inner query runs inside
     * the previous host's shadow root.
     */
    private static final String SHADOW_DOM_QUERY_SELECTOR = ".shadowRoot.querySelector";

    /**
     * Appended to the project folder, followed by the object's repository sub-path, to form the
     * screenshot directory.
     */
    private static final String SCREENSHOT_PATH = "/Screenshots/Targets/";

    /**
     * Returns how many elements the captured object's locator matches, or 0 when no selector can
     * be built or nothing matches. Throws when the driver is missing or any WebDriverException
     * occurs while reading the title.
     */
    public static Integer verifyAndHighlightElement(IWebDriverRunnable webDriverRunnable, IWebCapturedObject capturedObject,
            LocatorType locatorType) throws WebRecordingConnectionClosedException, InterruptedException {
        WebDriver webDriver = webDriverRunnable.getWebDriver();
        if (webDriver == null || isBrowserClosed(webDriver)) {
            throw new WebRecordingConnectionClosedException("WebDriver is not available or the browser is closed.");
        }
        // Switch window to front
        webDriver.switchTo().window(webDriver.getWindowHandle());

        // Implicit wait
        webDriver.manage().timeouts().implicitlyWait(Duration.ofMillis(100));

        // Switch to the captured object's window if the title differs
        if (capturedObject.getWindowTitle() != null && !capturedObject.getWindowTitle().isEmpty()) {
            // The title comparison is exact, so any difference in case or whitespace triggers a
            // window search.
            if (!capturedObject.getWindowTitle().equals(webDriver.getTitle())) {
                // The boolean result is ignored; if no title matches within one second, the driver
                // stays on the last handle the search switched to.
                switchToWindowUsingTitle(webDriver, capturedObject.getWindowTitle(), 1);
            }
        }
        // Find element
        List<WebElement> webElements = findWebElements(webDriver, capturedObject, locatorType);
        // A null list means no Selenium selector could be built. An empty list means nothing
        // matched, or the object has no parent. Lookups here run under the 100 ms implicit wait
        // set above.
        if (webElements == null) {
            return 0;
        }

        if (webElements.isEmpty()) {
            return 0;
        }

        // Highlight object
        // Highlighting runs on its own thread; the count returns only after it ends, so no other
        // command reaches the driver while it scrolls and injects the script.
        Thread highlightThread = new Thread(() -> highlightElements(webDriver, webElements));
        highlightThread.start();
        // Any InterruptedException from join propagates through this method's throws clause.
        highlightThread.join();
        // Every match is counted, although only the first one is checked for visibility and
        // scrolled.
        return webElements.size();
    }

    /**
     * The smart-locator and shadow-root CSS branches yield at most one element. The Selenium
     * branch yields every match. A null return, rather than an empty list, signals that no
     * selector exists.
     */
    private static List<WebElement> findWebElements(WebDriver webDriver, IWebCapturedObject capturedObject, LocatorType locatorType) {
        List<WebElement> webElements = new ArrayList<>();
        // Switch to frame or Shadow Root
        IWebCapturedObject webParent = (IWebCapturedObject) capturedObject.getParent();
        // An object without any parent is never searched, so the result stays an empty list.
        if (webParent != null) {
            WebCapturedObjectType type = webParent.getType();
            switch (type) {
                case IFRAME:
                case SHADOW_ROOT:
                    // Only a direct iframe or shadow-root parent triggers a switch; switchToFrame
                    // itself recurses through the higher ancestors.
                    switchToFrame(webDriver, capturedObject, locatorType);
                    break;
                default:
                    break;
            }

            // Enable Smart Locator
            if (locatorType == LocatorType.SMART_LOCATOR) {
                String jsLocator = getSmartLocatorFromElement(capturedObject);
                WebElement elementFindBySmartLocator = (WebElement) ((JavascriptExecutor) webDriver).executeScript(jsLocator);
                // A null script result leaves the list empty instead of adding a null entry.
                Optional.ofNullable(elementFindBySmartLocator).ifPresent(webElements::add);
            } else if (locatorType == LocatorType.CSS && type == WebCapturedObjectType.SHADOW_ROOT) {
                // Enable CSS recording on Shadow-Root
                String script = DOCUMENT_QUERY_SELECTOR + getCssSelectorFromShadowDom(capturedObject) + ";";
                // For CSS "button" under a shadow root whose own CSS locator is "my-app" on a
                // page, the script becomes return
                // document.querySelector('my-app').shadowRoot.querySelector('button'); which plain
                // By.cssSelector could not pierce.
                WebElement elementFindByCSS = (WebElement) ((JavascriptExecutor) webDriver).executeScript(script);
                Optional.ofNullable(elementFindByCSS).ifPresent(webElements::add);
            } else {
                // The Selenium selector is used only when neither script branch runs; a script that
                // finds nothing gives no match.
                By seleniumSelector = getSeleniumSelector(capturedObject, locatorType);
                if (seleniumSelector == null) {
                    return null;
                }

                // The driver's list replaces the empty one; findElements gives an empty list, not
                // null, when nothing matches.
                webElements = webDriver.findElements(seleniumSelector);
            }
        }
        return webElements;
    }

    private static boolean switchToWindowUsingTitle(WebDriver webDriver, String title, int timeOutInSeconds)
            throws WebDriverException, InterruptedException {
        // With timeOutInSeconds 1 the deadline is now plus 1000 ms, allowing about five passes
        // with the 200 ms pause.
        long timeoutAt = System.currentTimeMillis() + (timeOutInSeconds * 1000L);

        while (System.currentTimeMillis() < timeoutAt) {

            Set<String> availableWindows = webDriver.getWindowHandles();

            for (String windowId : availableWindows) {
                // Switching to each handle is needed to read its title. When none matches, the
                // driver remains on the last handle in the set's iteration order.
                WebDriver driver = webDriver.switchTo().window(windowId);
                if (driver.getTitle().equals(title)) {
                    return true;
                }
            }
            // The pause between passes can raise InterruptedException, which the caller
            // propagates.
            Thread.sleep(200);
        }
        return false;
    }

    /**
     * Maps a locator type to a Selenium By. XPATH and CSS return null for a null or empty locator,
     * and any type without a case here, such as the smart locator, also gives null.
     */
    private static By getSeleniumSelector(IWebCapturedObject webCapturedObject, LocatorType locatorType) {
        String selectorValue = webCapturedObject.getLocator(locatorType);
        switch (locatorType) {
            case ATTRIBUTES: {
                // The ATTRIBUTES locator is handled as an XPath expression and, unlike XPATH, has
                // no emptiness check.
                return By.xpath(selectorValue);
            }
            case XPATH: {
                if (StringUtils.isEmpty(selectorValue)) {
                    return null;
                }
                return By.xpath(selectorValue);
            }
            case CSS: {
                if (StringUtils.isEmpty(selectorValue)) {
                    return null;
                }
                return By.cssSelector(selectorValue);
            }
            default: {
                return null;
            }
        }
    }

    // Test Object
    public static TestObject buildTestObject(IWebCapturedObject webElement) {
        TestObject testObject = new TestObject(webElement.getId());

        IWebCapturedObject webParent = (IWebCapturedObject) webElement.getParent();

        // A page parent ends the chain, so only iframe and shadow-root ancestors become parent
        // objects.
        if (webParent != null && webParent.getType() != WebCapturedObjectType.PAGE) {
            TestObject parent = buildTestObject(webParent);
            testObject.setParentObject(parent);
        }
        // Add properties
        webElement.getAttributes()
                .forEach(prop -> testObject.addProperty(prop.getName(), ConditionType.fromValue(prop.getOperator().name()),
                        prop.getValue(), prop.getEnabled()));

        // Add xpath
        webElement.getXPaths()
                .forEach(xpath -> testObject.addXpath(xpath.getName(), ConditionType.fromValue(xpath.getCondition()),
                        xpath.getValue(), xpath.getEnabled()));

        // For a named shadow-root parent, this replaces the parent set at 189 with a rebuilt child
        // of that shadow root.
        if (webParent != null && WebCapturedObjectType.SHADOW_ROOT == webParent.getType()
                && StringUtils.isNotEmpty(webParent.getName())) {
            testObject.setParentObjectShadowRoot(true);
            for (ICapturedObject el : webParent.getChildren()) {
                // The first child whose name equals the shadow root's name, ignoring case, wins.
                // If none matches, the earlier parent stays, but the shadow-root flag is still
                // set.
                if (el.getName().equalsIgnoreCase(webParent.getName())) {
                    testObject.setParentObject(buildTestObject((IWebCapturedObject) el));
                    break;
                }
            }
        }

        // Set selector method
        testObject.setSelectorMethod(SelectorMethod.fromDisplayName(webElement.getLocatorType().getDisplayName()));

        // Set selector value
        webElement.getLocators().forEach((key, value) -> testObject
                .setSelectorValue(SelectorMethod.fromDisplayName(key.getDisplayName()), value));

        // Set smart selectors
        testObject.setSmartSelectorCollection(toSelectorMethodMap(webElement.getLocators()));

        return testObject;
    }

    /**
     * A null map gives null. If two locator types share a display name, the entry iterated last
     * overwrites the other in the HashMap.
     */
    private static Map<SelectorMethod, String> toSelectorMethodMap(Map<LocatorType, String> locatorMap) {
        if (locatorMap == null) {
            return null;
        }

        Map<SelectorMethod, String> selectorMap = new HashMap<SelectorMethod, String>();
        for (Map.Entry<LocatorType, String> entry : locatorMap.entrySet()) {
            SelectorMethod selectorMethod = SelectorMethod.fromDisplayName(entry.getKey().getDisplayName());
            selectorMap.put(selectorMethod, entry.getValue());
        }
        return selectorMap;
    }

    private static String getCssSelectorFromShadowDom(IWebCapturedObject webElement) {
        // Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
        // again: a'b becomes ('a\'b').
        String cssSelector = "('" + webElement.getLocator(LocatorType.CSS).replace("\\", "\\\\").replace("'", "\\'") + "')";
        IWebCapturedObject parent = (IWebCapturedObject) webElement.getParent();
        if (parent != null && WebCapturedObjectType.SHADOW_ROOT == parent.getType()) {
            // Recursion prepends each shadow-root ancestor's group. For example, a host "my-app"
            // with child "button" gives ('my-app').shadowRoot.querySelector('button').
            cssSelector = getCssSelectorFromShadowDom(parent) + SHADOW_DOM_QUERY_SELECTOR + cssSelector;
        }

        return cssSelector;
    }

    private static String getSmartLocatorFromElement(IWebCapturedObject webElement) {
        String smartLocator = webElement.getLocator(LocatorType.SMART_LOCATOR);
        // The locator is placed unchanged inside a JavaScript template literal passed to
        // katalonSmartLocator.find_element_by_smart_locator.
        return String.format("return katalonSmartLocator.find_element_by_smart_locator(`%s`)", smartLocator);
    }

    /**
     * Recurses to the topmost non-page ancestor first, so outer frames are entered before inner
     * ones. Each ancestor is then resolved and entered only if it is a frame or iframe element.
     */
    private static void switchToFrame(WebDriver webDriver, IWebCapturedObject katalonElement, LocatorType locatorType) {

        IWebCapturedObject parentElement = (IWebCapturedObject) katalonElement.getParent();
        if (parentElement == null || WebCapturedObjectType.PAGE == parentElement.getType()) {
            // No parent
            return;
        }

        WebElement parentSeleniumElement = null;
        boolean isFrame = false;
        // Not root, do recursion switch first
        switchToFrame(webDriver, parentElement, locatorType);

        // Here the parent's own locator type picks the smart-locator path, while the iframe branch
        // below uses the caller's locatorType.
        if (LocatorType.SMART_LOCATOR == parentElement.getLocatorType()) {
            String jsLocator = getSmartLocatorFromElement(parentElement);
            parentSeleniumElement = (WebElement) ((JavascriptExecutor) webDriver).executeScript(jsLocator);
        } else if (WebCapturedObjectType.IFRAME == parentElement.getType()
                && getSeleniumSelector(parentElement, locatorType) != null) {
            // When several elements match the iframe selector, only the first is used.
            List<WebElement> elements = webDriver.findElements(getSeleniumSelector(parentElement, locatorType));
            if (!elements.isEmpty()) {
                parentSeleniumElement = elements.get(0);
            }
        } else if (WebCapturedObjectType.SHADOW_ROOT == parentElement.getType()) {
            // The script is built from katalonElement, the child, so it resolves the element
            // through the shadow chain. That element is entered only if its tag is a frame.
            String script = DOCUMENT_QUERY_SELECTOR + getCssSelectorFromShadowDom(katalonElement) + ";";
            parentSeleniumElement = (WebElement) ((JavascriptExecutor) webDriver).executeScript(script);
        }

        // An unresolved ancestor leaves the driver in the current frame without any error.
        if (parentSeleniumElement == null) {
            return;
        }

        String tagName = parentSeleniumElement.getTagName();
        // Case-insensitive comparison, so "IFRAME", "iframe" and "FRAME" all count as frames.
        if ("iFrame".equalsIgnoreCase(tagName) || "frame".equalsIgnoreCase(tagName)) {
            isFrame = true;
        }

        if (isFrame) {
            webDriver.switchTo().frame(parentSeleniumElement);
        }
    }

    /**
     * Reads the title as a probe; any WebDriverException, whatever its cause, is treated as a
     * closed browser.
     */
    private static boolean isBrowserClosed(WebDriver webDriver) {
        try {
            webDriver.getTitle();
        } catch (WebDriverException ex) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the driver can execute JavaScript. Only the first element decides
     * whether to scroll; every element then gets the highlight script.
     */
    private static void highlightElements(WebDriver webDriver, List<WebElement> webElements) {
        if (webDriver instanceof JavascriptExecutor) {
            JavascriptExecutor jsExecutor = (JavascriptExecutor) webDriver;
            WebElement firstElement = webElements.get(0);
            // Takes the centre of the first element's box, e.g. left 100 and width 50 give cx 125.
            // It then walks up from the element at that point; the element counts as visible only
            // if it is on that ancestor path, so a covered or off-screen element scrolls.
            boolean isInViewPort = (boolean) jsExecutor
                    .executeScript("var elem = arguments[0], "
                            + "                 box = elem.getBoundingClientRect(), "
                            + "      cx = box.left + box.width / 2, "
                            + "          cy = box.top + box.height / 2, "
                            + "          e = document.elementFromPoint(cx, cy); "
                            + "for (; e; e = e.parentElement) { "
                            + "          if (e === elem) "
                            + "                           return true; "
                            + "        } "
                            + "                         return false; "
                            + "                           ", firstElement);

            if (!isInViewPort) {
                // Centres the element on both axes so the highlight is in view.
                jsExecutor.executeScript("arguments[0].scrollIntoView({ behavior: 'auto', "
                        + "         block: 'center',  "
                        + "         inline: 'center' "
                        + "         });                      ", firstElement);
            }

            // The script is read once per call and then run for each element, with the element as
            // arguments[0].
            String highlightJS = loadHighlightJSFromResource();
            webElements.forEach(element -> {
                jsExecutor.executeScript(highlightJS, element);
            });
        }
    }

    /**
     * Lines are joined with "\n", so line endings are normalised and any trailing newline is
     * dropped. An IOException is logged and yields an empty string.
     */
    private static String loadHighlightJSFromResource() {
        try {
            URL url = FileLocator.find(FrameworkUtil.getBundle(WebElementUtils.class), new Path(HIGHLIGHT_JS_PATH),
                    null);
            try (BufferedInputStream stream = new BufferedInputStream(url.openStream())) {
                return StringUtils.join(IOUtils.readLines(stream, "UTF-8"), "\n");
            }
        } catch (IOException e) {
            logger.error("Exception when load highlight.js from resource", e);
            return "";
        }
    }

    // Take element's screen shot
    public static String takeScreenShot(IWebDriverRunnable webDriverRunnable, IWebCapturedObject capturedObject) {
        // Returns the String result of WebUiCommonHelper.saveWebElementScreenshotAndResize for the
        // first match, or null when there is no selector, no match or an IOException.
        WebDriver webDriver = webDriverRunnable.getWebDriver();

        // Get active project location
        String currentProjectLocation = ProjectController.getInstance().getCurrentProject().getFolderLocation();

        // Get the object's repository folder from its id. Ex: Object Repository/Cura/Home/img_CURA Healthcare Service
        String objectRepositoryFolder = StringUtils.removeEnd(capturedObject.getId(), capturedObject.getName());
        // With id "Object Repository/Page_Home/btn_Login" and name "btn_Login", removeEnd leaves
        // "Object Repository/Page_Home/", which is appended after /Screenshots/Targets/.
        File imageFolder = new File(currentProjectLocation + SCREENSHOT_PATH + objectRepositoryFolder);
        // The folder is created before any lookup, so it exists even when null is returned.
        imageFolder.mkdirs();

        // An IMAGE locator type is searched with the object's XPath locator instead.
        LocatorType locatorType = LocatorType.IMAGE == capturedObject.getLocatorType() ? LocatorType.XPATH : capturedObject.getLocatorType();
        By seleniumSelector = getSeleniumSelector(capturedObject, locatorType);
        // Types without a Selenium selector, including the smart locator, return null here before
        // any search.
        if (seleniumSelector == null) {
            return null;
        }

        List<WebElement> webElements = findWebElements(webDriver, capturedObject, locatorType);
        // Optional.stream plus flatMap turns a null or empty list into no element, and otherwise
        // takes the first match.
        return Optional.ofNullable(webElements)
                .stream()
                .flatMap(Collection::stream)
                .findFirst()
                .map(element -> {
                    try {
                        return WebUiCommonHelper.saveWebElementScreenshotAndResize(
                                webDriver,
                                element,
                                capturedObject.getName(),
                                imageFolder.getAbsolutePath());
                    } catch (IOException e) {
                        logger.error("Exception when takeScreenShot", e);
                        return null;
                    }
                })
                .orElse(null);
    }

    /**
     * Each top-level entry is converted with no parent and cast to WebPage, so each must have type
     * PAGE. A null list gives null.
     */
    public static List<WebPage> convert(List<IWebCapturedObject> capturedObjects) {
        if (capturedObjects == null) {
            return null;
        }
        List<WebPage> result = new ArrayList<>();
        for (IWebCapturedObject capturedObject : capturedObjects) {
            WebPage webPage = (WebPage) convert(null, capturedObject);
            result.add(webPage);
        }
        return result;
    }

    /**
     * Creates the objectspy type matching the captured type, copies properties, XPaths and
     * locators, then recurses into children. Each child is attached only through its setParent
     * call.
     */
    private static com.kms.katalon.objectspy.element.WebElement convert(WebParent parent, IWebCapturedObject capturedObject) {
        com.kms.katalon.objectspy.element.WebElement webElement;
        switch (capturedObject.getType()) {
            case PAGE:
                webElement = new WebPage(capturedObject.getName());
                break;
            case IFRAME:
                webElement = new WebFrame(capturedObject.getName());
                break;
            case SHADOW_ROOT:
                webElement = new WebShadow(capturedObject.getName());
                break;
            default:
                webElement = new com.kms.katalon.objectspy.element.WebElement(capturedObject.getName());
        }

        webElement.setParent(parent);
        // convert attributes
        for (ICapturedObjectAttribute attribute : capturedObject.getAttributes()) {
            // Every attribute gets the fixed type "Main", and its operator is stored by display
            // name.
            webElement.addProperty(new WebElementPropertyEntity(attribute.getName(), "Main", attribute.getValue(),
                    attribute.getOperator().getDisplayName(), attribute.getEnabled()));
        }
        // convert xpaths
        for (ICapturedObjectXPath xpath : capturedObject.getXPaths()) {
            WebElementXpathEntity webElementXpathEntity = new WebElementXpathEntity(xpath.getName(), xpath.getValue(), xpath.getEnabled());
            webElementXpathEntity.setMatchCondition(xpath.getCondition());
            webElement.getXpaths().add(webElementXpathEntity);
        }

        // set selector
        if (capturedObject.getLocatorType() != null) {
            // The selector method is set only when a locator type exists; selector values are
            // copied either way.
            webElement.setSelectorMethod(SelectorMethod.fromDisplayName(capturedObject.getLocatorType().getDisplayName()));
        }

        for (Map.Entry<LocatorType, String> locatorEntry : capturedObject.getLocators().entrySet()) {
            webElement.setSelectorValue(SelectorMethod.fromDisplayName(locatorEntry.getKey().getDisplayName()), locatorEntry.getValue());
        }

        webElement.setWindowTitle(capturedObject.getWindowTitle());

        //convert children

        if (capturedObject.hasChild() && webElement instanceof WebParent) {
            WebParent webParent = (WebParent) webElement;
            for (ICapturedObject child : capturedObject.getChildren()) {
                convert(webParent, (IWebCapturedObject) child);
            }
        }

        return webElement;
    }

}
