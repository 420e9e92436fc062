/*
 * Pairs a keyword reference with its ordered parameter list.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** A keyword and its parameters, as read from the keyword data file. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class KeywordDefinition {
    private KeywordRef keywordRef;
    private List<SingleParameter> parameters;

    /**
     * Widens the stored list to the parameter interface, so callers that need the type must cast
     * back to SingleParameter.
     */
    public List<? extends IParameter> getParameters() {
        return parameters;
    }
}
