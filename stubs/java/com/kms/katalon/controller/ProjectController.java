package com.kms.katalon.controller;

import com.kms.katalon.entity.project.ProjectEntity;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: holds the project the host has open. */
@Getter
@Setter
public class ProjectController {
    private static final ProjectController INSTANCE = new ProjectController();

    private ProjectEntity currentProject;

    public static ProjectController getInstance() {
        return INSTANCE;
    }
}
