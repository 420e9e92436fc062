package com.kms.katalon.composer.testcase.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;

/** Host stand-in: asks for the name of a new test case. */
public class NewTestCaseDialog extends InputDialog {
    private final FolderEntity parentFolder;

    public NewTestCaseDialog(Shell parent, FolderEntity parentFolder, String suggestedName) {
        super(parent, "New Test Case", "Name", suggestedName, null);
        this.parentFolder = parentFolder;
    }

    /** The new, not yet saved test case; call after OK. */
    public Object getEntity() {
        return new TestCaseEntity(getValue(), parentFolder);
    }
}
