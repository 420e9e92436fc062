/*
 * A mutable step; its arguments start as an empty list, and astRefId stays null unless set.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A step that calls one keyword with its arguments. */
@Getter
@Setter
public class KeywordStep implements IStep {
    private KeywordDefinition keywordDefinition;
    private List<Object> arguments = new ArrayList<>();
    private String astRefId;
}
