package com.kms.katalon.composer.components.impl.tree;

import com.kms.katalon.entity.folder.FolderEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: a folder node of the explorer tree. */
@AllArgsConstructor
public class FolderTreeEntity {
    private final FolderEntity folder;
    @Getter
    private final FolderTreeEntity parent;

    public Object getObject() {
        return folder;
    }
}
