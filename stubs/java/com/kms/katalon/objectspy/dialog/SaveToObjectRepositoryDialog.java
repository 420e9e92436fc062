package com.kms.katalon.objectspy.dialog;

import com.kms.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.kms.katalon.controller.FolderController;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.objectspy.element.WebElement;
import com.kms.katalon.objectspy.element.WebPage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: asks whether to save captured objects; always into the Object Repository root, as new objects. */
public class SaveToObjectRepositoryDialog extends Dialog {
    private final List<WebPage> pages;
    @Getter
    private SaveToObjectRepositoryDialogResult dialogResult;
    @Getter
    private FolderTreeEntity selectedParentFolderResult;

    public SaveToObjectRepositoryDialog(Shell parentShell, boolean isWebRecorder, List<WebPage> pages,
            Object[] expandedElements) {
        // The isWebRecorder and expandedElements arguments are ignored here, so the dialog looks
        // the same whichever way it was opened.
        super(parentShell);
        this.pages = pages;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Save to Object Repository");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Save the captured objects into Object Repository?");
        return area;
    }

    @Override
    protected void okPressed() {
        selectedParentFolderResult = new FolderTreeEntity(FolderController.getInstance()
                .getObjectRepositoryRoot(ProjectController.getInstance().getCurrentProject()), null);
        dialogResult = new SaveToObjectRepositoryDialogResult(selectedParentFolderResult, pages);
        super.okPressed();
    }

    /** No duplicates are looked for here. */
    public int getDuplicatedByObjectsID() {
        return 0;
    }

    public int getDuplicatedByHashedAttributes() {
        return 0;
    }

    /** What to save and where; the saved map is filled by {@link ObjectRepositoryService}. */
    @Getter
    @AllArgsConstructor
    public static class SaveToObjectRepositoryDialogResult {
        private final Map<WebElement, FileEntity> entitySavedMap = new LinkedHashMap<>();
        private final ConflictOptions selectedConflictOption = ConflictOptions.CREATE_NEW_OBJECT;
        private final FolderTreeEntity selectedParentFolder;
        private final List<WebPage> pages;
    }

    public enum ConflictOptions {
        CREATE_NEW_OBJECT, REPLACE_EXISTING_OBJECT, MERGE_CHANGE_TO_EXISTING_OBJECT
    }
}
