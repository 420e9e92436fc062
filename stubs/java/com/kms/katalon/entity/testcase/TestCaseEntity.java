/*
 * Test case with a settable origin string.
 */
package com.kms.katalon.entity.testcase;

import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.folder.FolderEntity;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: a test case of the project. */
@Getter
@Setter
public class TestCaseEntity extends FileEntity {
    private String origin;

    public TestCaseEntity(String name, FolderEntity parentFolder) {
        setName(name);
        setParentFolder(parentFolder);
    }
}
