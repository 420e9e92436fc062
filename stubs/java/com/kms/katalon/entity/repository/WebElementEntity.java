package com.kms.katalon.entity.repository;

import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.folder.FolderEntity;

/** Host stand-in: a test object saved in the object repository. */
public class WebElementEntity extends FileEntity {

    public WebElementEntity(String name, FolderEntity parentFolder) {
        setName(name);
        setParentFolder(parentFolder);
    }
}
