package com.kms.katalon.controller;

import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import java.util.ArrayList;
import java.util.List;

/** Host stand-in: the project's test cases, in memory. */
public class TestCaseController {
    private static final TestCaseController INSTANCE = new TestCaseController();

    private final List<TestCaseEntity> testCases = new ArrayList<>();

    public static TestCaseController getInstance() {
        return INSTANCE;
    }

    /** The given name, or the name with the lowest free number " (n)" behind it. */
    public synchronized String getAvailableTestCaseName(FolderEntity parentFolder, String name) {
        String candidate = name;
        for (int i = 1; getTestCaseByDisplayId(parentFolder.getId() + "/" + candidate) != null; i++) {
            candidate = name + " (" + i + ")";
        }
        return candidate;
    }

    /**
     * Only adds the entity to this in-memory list; unlike the host, no test case file is written
     * to the project.
     */
    public synchronized TestCaseEntity saveNewTestCase(TestCaseEntity testCase) {
        testCases.add(testCase);
        return testCase;
    }

    public synchronized TestCaseEntity getTestCaseByDisplayId(String id) {
        return testCases.stream().filter(t -> t.getId().equals(id)).findFirst().orElse(null);
    }
}
