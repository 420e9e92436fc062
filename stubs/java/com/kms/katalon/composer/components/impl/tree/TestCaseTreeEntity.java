package com.kms.katalon.composer.components.impl.tree;

import com.kms.katalon.entity.testcase.TestCaseEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: a test case node of the explorer tree. */
@AllArgsConstructor
public class TestCaseTreeEntity {
    private final TestCaseEntity testCase;
    @Getter
    private final FolderTreeEntity parent;

    public Object getObject() {
        return testCase;
    }
}
