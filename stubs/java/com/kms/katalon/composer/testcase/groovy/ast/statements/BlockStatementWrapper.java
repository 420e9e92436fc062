package com.kms.katalon.composer.testcase.groovy.ast.statements;

import java.util.ArrayList;
import java.util.List;

import com.kms.katalon.composer.testcase.groovy.ast.ASTNodeWrapper;

import lombok.Getter;

/** Host stand-in: a block of statements, printed one a line. */
public class BlockStatementWrapper extends StatementWrapper {
    @Getter
    private final List<StatementWrapper> astChildren = new ArrayList<>();

    public void addChild(ASTNodeWrapper child) {
        astChildren.add((StatementWrapper) child);
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (StatementWrapper child : astChildren) {
            text.append(child.getText()).append('\n');
        }
        return text.toString();
    }
}
