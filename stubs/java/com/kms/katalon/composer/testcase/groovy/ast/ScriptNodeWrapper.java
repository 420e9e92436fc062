package com.kms.katalon.composer.testcase.groovy.ast;

import java.util.ArrayList;
import java.util.List;

import com.kms.katalon.composer.testcase.groovy.ast.statements.BlockStatementWrapper;

import lombok.Getter;

/** Host stand-in: a whole test case script, its import lines and its main block. */
@Getter
public class ScriptNodeWrapper extends ASTNodeWrapper {
    /** The import lines as written, e.g. {@code import org.openqa.selenium.Keys}. */
    private final List<String> imports = new ArrayList<>();
    private final BlockStatementWrapper block = new BlockStatementWrapper();

    public void addDefaultImports() {
        addImportLine("import static com.kms.katalon.core.testobject.ObjectRepository.findTestObject");
        addImportLine("import com.kms.katalon.core.webui.keyword.WebUiBuiltInKeywords as WebUI");
    }

    public void addImport(Class<?> clazz) {
        addImportLine("import " + clazz.getName());
    }

    private void addImportLine(String line) {
        if (!imports.contains(line)) {
            imports.add(line);
        }
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (String line : imports) {
            text.append(line).append('\n');
        }
        return text.append('\n').append(block.getText()).toString();
    }
}
