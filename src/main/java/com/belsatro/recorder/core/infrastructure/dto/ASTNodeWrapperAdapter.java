/*
 * Holds one host AST node and has no setter; sessions store these in their map of continued
 * statements.
 */
package com.belsatro.recorder.core.infrastructure.dto;

import com.kms.katalon.composer.testcase.groovy.ast.ASTNodeWrapper;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A statement of another test case that a session continues from. */
@Getter
@AllArgsConstructor
public class ASTNodeWrapperAdapter {
    private ASTNodeWrapper astNodeWrapper;
}
