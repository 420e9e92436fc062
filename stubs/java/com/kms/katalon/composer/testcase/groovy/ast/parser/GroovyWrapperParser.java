package com.kms.katalon.composer.testcase.groovy.ast.parser;

import com.kms.katalon.composer.testcase.exceptions.GroovyParsingException;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;

import lombok.AllArgsConstructor;

/** Host stand-in: prints a script to Groovy text and reads it back line by line. */
@AllArgsConstructor
public class GroovyWrapperParser {
    private final StringBuilder out;

    public void parseGroovyAstIntoScript(ScriptNodeWrapper script) {
        out.append(script.getText());
    }

    /** Import lines become imports, every other non-blank line one statement of the block. */
    public static ScriptNodeWrapper parseGroovyScriptIntoNodeWrapper(String script)
            throws GroovyParsingException {
        if (script == null) {
            throw new GroovyParsingException("No script to parse");
        }
        ScriptNodeWrapper node = new ScriptNodeWrapper();
        script.lines().forEach(line -> {
            if (line.startsWith("import ")) {
                node.getImports().add(line);
            } else if (!line.isBlank()) {
                node.getBlock().addChild(new StatementWrapper(line.trim()));
            }
        });
        return node;
    }
}
