package com.kms.katalon.entity.project;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: an opened project, a folder on disk. */
@Getter
@AllArgsConstructor
public class ProjectEntity {
    private final String folderLocation;
}
