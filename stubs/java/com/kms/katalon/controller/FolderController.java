package com.kms.katalon.controller;

import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.project.ProjectEntity;

/** Host stand-in: the project's root folders, in memory. */
public class FolderController {
    private static final FolderController INSTANCE = new FolderController();

    private ProjectEntity project;
    private FolderEntity testCaseRoot;
    private FolderEntity objectRepositoryRoot;

    public static FolderController getInstance() {
        return INSTANCE;
    }

    public FolderEntity getTestCaseRoot(ProjectEntity project) {
        openRoots(project);
        return testCaseRoot;
    }

    public FolderEntity getObjectRepositoryRoot(ProjectEntity project) {
        openRoots(project);
        return objectRepositoryRoot;
    }

    /**
     * Fresh, empty root folders are built whenever a different project object arrives, and nothing
     * is read from the project folder, unlike the host, which loads them from disk.
     */
    private synchronized void openRoots(ProjectEntity project) {
        if (this.project != project) {
            this.project = project;
            testCaseRoot = new FolderEntity("Test Cases", null);
            objectRepositoryRoot = new FolderEntity("Object Repository", null);
        }
    }
}
