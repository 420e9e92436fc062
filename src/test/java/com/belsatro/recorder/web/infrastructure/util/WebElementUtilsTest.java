/*
 * Exercises WebElementUtils against a real headless Chrome on local pages:
 * verifyAndHighlightElement returns how many elements a captured object's locator matches,
 * entering frames, shadow roots and the window with the captured title, and outlines them;
 * takeScreenShot stores an element image under the project; buildTestObject turns a captured
 * object tree into a test object. One browser, started on login.html before all tests, serves
 * every test, so a test that moves to another frame or window switches back before it ends. The
 * object helper builds captured objects linked both ways to their parent.
 */
package com.belsatro.recorder.web.infrastructure.util;

import static com.belsatro.recorder.core.constant.LocatorType.*;
import static com.belsatro.recorder.web.constant.WebCapturedObjectType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belsatro.recorder.core.constant.AttributeOperator;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.model.CapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.CapturedObjectXPath;
import com.belsatro.recorder.web.constant.WebCapturedObjectType;
import com.belsatro.recorder.web.domain.exception.WebRecordingConnectionClosedException;
import com.belsatro.recorder.web.domain.model.WebCapturedObject;
import com.belsatro.recorder.web.infrastructure.runnable.WebDriverRunnable;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.testobject.ConditionType;
import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.entity.project.ProjectEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.chrome.ChromeOptions;

class WebElementUtilsTest {

    /**
     * Prefix of every id the object helper assigns, and the expected folder path of screenshots.
     */
    private static final String REPO = "Object Repository/Page_Login/";

    /**
     * Holds the pages and, in the screenshot test, serves as the project folder.
     */
    @TempDir
    static Path dir;

    private static WebDriverRunnable runnable;

    private static WebDriver driver;

    @BeforeAll
    static void openBrowser() throws Exception {
        // login.html has two inputs of class f, a frame whose button exists only in its srcdoc,
        // and a shadow root filled by script, so each lookup path has a target.
        Files.writeString(dir.resolve("login.html"), "<title>Login</title><input id='user' class='f'><input class='f'>"
                + "<iframe id='frm' srcdoc=\"<button id='go'>Go</button>\"></iframe><div id='host'></div>"
                + "<script>document.getElementById('host').attachShadow({mode: 'open'}).innerHTML = '<b class=in>x</b>'</script>");
        // A second page, opened in another tab, for the window-title switch.
        Files.writeString(dir.resolve("other.html"), "<title>Other</title><p id='o'>x</p>");
        runnable = startBrowser(dir.resolve("login.html").toUri().toString());
        // Kept for direct checks and switching independent of WebElementUtils.
        driver = runnable.getWebDriver();
    }

    @AfterAll
    static void closeBrowser() {
        driver.quit();
    }

    @Test
    void verifyCountsAndHighlightsMatches() throws Exception {
        // Two inputs share class f and one has id user; the ATTRIBUTES entry here holds an XPath
        // and matches both inputs.
        assertEquals(2, verify(element(XPATH, "//input[@class='f']")));
        assertEquals(1, verify(element(CSS, "#user")));
        assertEquals(2, verify(element(ATTRIBUTES, "//input")));
        // Both inputs still carry the outline after the calls above.
        assertOutlined(By.tagName("input"));
    }

    @Test
    void verifySwitchesToFrameAndToWindowOfCapturedTitle() throws Exception {
        // The frame's XPath leads verification into the frame before the button is looked up.
        var frame = object(page(), IFRAME, "iframe_frm", XPATH, "//iframe[@id='frm']");
        assertEquals(1, verify(object(frame, ELEMENT, "button_go", XPATH, "//button[@id='go']")));
        assertOutlined(By.id("go"));
        // Verification leaves the driver inside the frame, as the outline check on go shows, so
        // the top document is restored here.
        driver.switchTo().defaultContent();

        var login = driver.getWindowHandle();
        // Opening a tab moves the driver to it, so it is switched back to the login window before
        // verifying.
        driver.switchTo().newWindow(WindowType.TAB).get(dir.resolve("other.html").toUri().toString());
        driver.switchTo().window(login);
        var paragraph = element(XPATH, "//p[@id='o']");
        // Only the captured title leads verification to the other window.
        paragraph.setWindowTitle("Other");

        assertEquals(1, verify(paragraph));
        // The driver is left on the window where the match was found.
        assertEquals("Other", driver.getTitle());
        assertOutlined(By.id("o"));
        // Closes the extra tab and returns to the login window for later tests.
        driver.close();
        driver.switchTo().window(login);
    }

    @Test
    void verifyGivesZeroOrThrowsOnClosedBrowser() throws Exception {
        // An empty XPath counts as zero matches rather than an error.
        assertEquals(0, verify(element(XPATH, "")));

        // A second browser whose driver is quit before use: the lost connection surfaces as
        // WebRecordingConnectionClosedException.
        var closed = startBrowser("about:blank");
        closed.getWebDriver().quit();
        assertThrows(WebRecordingConnectionClosedException.class,
                () -> WebElementUtils.verifyAndHighlightElement(closed, element(XPATH, "//input"), XPATH));
    }

    @Test
    void verifyGivesZeroWhenShadowScriptOrFrameSelectorFindsNothing() throws Exception {
        var host = object(page(), SHADOW_ROOT, "div_host", CSS, "#host");
        // Selectors under a shadow root run inside it; no match gives 0.
        assertEquals(1, verify(object(host, ELEMENT, "b_in", CSS, ".in")));
        assertEquals(0, verify(object(host, ELEMENT, "b_none", CSS, ".none")));
        // The frame has no CSS selector: the lookup stays in the page.
        var frame = object(page(), IFRAME, "iframe_frm", XPATH, "//iframe[@id='frm']");
        assertEquals(0, verify(object(frame, ELEMENT, "button_go", CSS, "#go")));
    }

    @Test
    void takeScreenShotSavesPngUnderProject() throws Exception {
        // Points the current project at the temporary folder so the screenshot lands there.
        ProjectController.getInstance().setCurrentProject(new ProjectEntity(dir.toString()));
        // The name also stands in the page folder's name: only the trailing name is cut from the id.
        var png = WebElementUtils.takeScreenShot(runnable, object(page(), ELEMENT, "Login", XPATH, "//input[@id='user']"));

        // Screenshots/Targets/ plus the id, e.g. Object Repository/Page_Login/Login gives
        // .../Page_Login/Login.png.
        var expected = dir.resolve("Screenshots/Targets/" + REPO + "Login.png");
        assertEquals(expected.toString(), png);
        assertTrue(Files.size(expected) > 0);
        // A null locator gives null instead of a path.
        assertNull(WebElementUtils.takeScreenShot(runnable, element(XPATH, null)));
    }

    @Test
    void buildTestObjectKeepsFrameAttributesXPathsAndSelectors() {
        // The frame becomes the test object's parent, and the page adds no further parent.
        var frame = object(page(), IFRAME, "iframe_frm", XPATH, "//iframe[@id='frm']");
        var go = object(frame, ELEMENT, "button_go", CSS, "#go");
        go.getLocators().put(XPATH, "//button[@id='go']");
        // CONTAINS maps to ConditionType.CONTAINS and the XPath's "equals" to
        // ConditionType.EQUALS, with active flags kept.
        go.getAttributes().add(new CapturedObjectAttribute("id", "go", AttributeOperator.CONTAINS, true));
        go.getXPaths().add(new CapturedObjectXPath("xpath:attributes", "//button[@id='go']", "equals", false));

        var testObject = WebElementUtils.buildTestObject(go);

        assertEquals(REPO + "button_go", testObject.getObjectId());
        assertEquals(REPO + "iframe_frm", testObject.getParentObject().getObjectId());
        assertNull(testObject.getParentObject().getParentObject());
        var property = testObject.getProperties().get(0);
        assertEquals(List.of("id", ConditionType.CONTAINS, "go", true),
                List.of(property.getName(), property.getCondition(), property.getValue(), property.isActive()));
        var xpath = testObject.getXpaths().get(0);
        assertEquals(List.of(ConditionType.EQUALS, "//button[@id='go']", false),
                List.of(xpath.getCondition(), xpath.getValue(), xpath.isActive()));
        // The object's own locator type, CSS, becomes the selector method, while both locators
        // fill both selector collections.
        assertEquals(SelectorMethod.CSS, testObject.getSelectorMethod());
        var selectors = Map.of(SelectorMethod.CSS, "#go", SelectorMethod.XPATH, "//button[@id='go']");
        assertEquals(selectors, testObject.getSelectorCollection());
        assertEquals(selectors, testObject.getSmartSelectorCollection());
    }

    private static WebDriverRunnable startBrowser(String url) {
        // Headless, with background networking and updates off; run() is called on this thread, so
        // the driver is used right after it returns.
        var started = new WebDriverRunnable(new ChromeOptions().addArguments("--headless=new", "--no-sandbox",
                "--disable-gpu", "--disable-background-networking", "--disable-component-update", "--no-first-run"), url);
        started.run();
        return started;
    }

    private static Integer verify(WebCapturedObject object) throws Exception {
        // Verifies by the object's own locator type.
        return WebElementUtils.verifyAndHighlightElement(runnable, object, object.getLocatorType());
    }

    /** Verification returns once highlighting has ended, so every match carries the outline. */
    private static void assertOutlined(By by) {
        var found = driver.findElements(by);
        // Requires at least one match, so an empty lookup cannot pass vacuously.
        assertTrue(!found.isEmpty() && found.stream().allMatch(e -> "solid".equals(e.getCssValue("outline-style"))));
    }

    private static WebCapturedObject page() {
        // A nameless page; ids are set explicitly, so its name is not needed.
        var page = new WebCapturedObject();
        page.setType(PAGE);
        return page;
    }

    private static WebCapturedObject element(LocatorType locatorType, String locator) {
        // A top-level element named element, in a new page, with a single locator.
        return object(page(), ELEMENT, "element", locatorType, locator);
    }

    /** An object in Page_Login, linked to its parent both ways. */
    private static WebCapturedObject object(WebCapturedObject parent, WebCapturedObjectType type, String name,
            LocatorType locatorType, String locator) {
        var object = new WebCapturedObject();
        object.setId(REPO + name);
        object.setName(name);
        object.setType(type);
        object.setLocatorType(locatorType);
        // A null locator is left out, giving an object with no locators.
        if (locator != null) {
            object.getLocators().put(locatorType, locator);
        }
        // Linking both ways lets code walk up through the parent and down through the children.
        if (parent != null) {
            object.setParent(parent);
            parent.getChildren().add(object);
        }
        return object;
    }
}
