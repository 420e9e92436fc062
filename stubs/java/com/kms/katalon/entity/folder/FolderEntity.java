package com.kms.katalon.entity.folder;

import com.kms.katalon.entity.file.FileEntity;

/** Host stand-in: a folder of the project tree ({@code Test Cases}, {@code Object Repository} and below). */
public class FolderEntity extends FileEntity {

    public FolderEntity(String name, FolderEntity parentFolder) {
        setName(name);
        setParentFolder(parentFolder);
    }
}
