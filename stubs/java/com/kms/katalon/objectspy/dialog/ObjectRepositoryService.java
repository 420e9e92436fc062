package com.kms.katalon.objectspy.dialog;

import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.repository.WebElementEntity;
import com.kms.katalon.objectspy.element.WebElement;
import com.kms.katalon.objectspy.element.WebPage;
import com.kms.katalon.objectspy.element.WebParent;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/** Host stand-in: saves captured pages as folders and their elements as test objects, in memory. */
public class ObjectRepositoryService {

    public SaveActionResult saveObjectForWebRecorder(
            SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult result) throws Exception {
        FolderEntity parentFolder = (FolderEntity) result.getSelectedParentFolder().getObject();
        SaveActionResult saveResult = new SaveActionResult();
        for (WebPage page : result.getPages()) {
            FolderEntity pageFolder = new FolderEntity(page.getName(), parentFolder);
            result.getEntitySavedMap().put(page, pageFolder);
            saveChildren(page, pageFolder, result, saveResult);
        }
        return saveResult;
    }

    /** Flat: every element below the page goes into the page's folder. */
    private void saveChildren(WebParent parent, FolderEntity pageFolder,
            SaveToObjectRepositoryDialog.SaveToObjectRepositoryDialogResult result, SaveActionResult saveResult) {
        for (WebElement element : parent.getChildren()) {
            // Nothing already in the repository is looked up or replaced here: each captured
            // element always becomes a new entity, however many times it has been saved before.
            WebElementEntity entity = new WebElementEntity(element.getName(), pageFolder);
            result.getEntitySavedMap().put(element, entity);
            saveResult.savedObjectCount++;
            saveResult.updatedTestObjectIds.add(new Object[] { entity.getId(), entity });
            if (element instanceof WebParent) {
                saveChildren((WebParent) element, pageFolder, result, saveResult);
            }
        }
    }

    @Getter
    public static class SaveActionResult {
        private int savedObjectCount;
        private final List<Object[]> updatedTestObjectIds = new ArrayList<>();
    }
}
