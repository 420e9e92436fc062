package com.kms.katalon.entity.file;

import com.kms.katalon.entity.folder.FolderEntity;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: an entity of the project tree, identified by its name path below the project. */
@Getter
@Setter
public abstract class FileEntity {
    private String name;
    private FolderEntity parentFolder;

    /** The name path from the root folder, e.g. {@code Object Repository/Page_Login/input_user}. */
    public String getId() {
        return parentFolder == null ? name : parentFolder.getId() + "/" + name;
    }

    public String getIdForDisplay() {
        return getId();
    }
}
