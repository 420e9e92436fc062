package com.kms.katalon.composer.testcase.parts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.kms.katalon.composer.testcase.exceptions.GroovyParsingException;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.parser.GroovyWrapperParser;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import lombok.Getter;

/** Host stand-in: the editor of one open test case; its script lives in {@code Scripts/<name>.groovy}. */
public class TestCaseCompositePart {
    @Getter
    private final TestCaseEntity testCase;
    @Getter
    private final TestCasePart childTestCasePart = new TestCasePart();
    private ScriptNodeWrapper scriptNode;

    public TestCaseCompositePart(TestCaseEntity testCase) {
        this.testCase = testCase;
    }

    public void loadTreeTableInput() {
        Path file = getScriptFile();
        ScriptNodeWrapper script = new ScriptNodeWrapper();
        if (Files.exists(file)) {
            try {
                script = GroovyWrapperParser.parseGroovyScriptIntoNodeWrapper(Files.readString(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (GroovyParsingException e) {
                // Cannot happen: only a null script fails to parse.
                throw new IllegalStateException(e);
            }
        }
        childTestCasePart.setTreeTableInput(new TestCaseTreeTableInput(script));
    }

    public void changeScriptNode(ScriptNodeWrapper script) {
        this.scriptNode = script;
    }

    public void recorderSave(boolean isNew) {
        Path file = getScriptFile();
        StringBuilder text = new StringBuilder();
        new GroovyWrapperParser(text).parseGroovyAstIntoScript(scriptNode);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** No parts UI here; callers only compare the two. */
    public Object getSelectedPart() {
        return null;
    }

    public Object getChildManualPart() {
        return null;
    }

    private Path getScriptFile() {
        String project = ProjectController.getInstance().getCurrentProject().getFolderLocation();
        return Paths.get(project, "Scripts", testCase.getName() + ".groovy");
    }
}
