package com.kms.katalon.objectspy.element;

import com.kms.katalon.entity.folder.FolderEntity;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: a captured page, the root of its elements. */
@Getter
@Setter
public class WebPage extends WebParent {
    private FolderEntity folderAlias;

    public WebPage(String name) {
        super(name);
    }

    @Override
    public WebPage getRoot() {
        return this;
    }
}
