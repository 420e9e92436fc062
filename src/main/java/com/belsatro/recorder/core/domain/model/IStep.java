/*
 * A step is a keyword definition plus its ordered arguments, which are paired with parameters by
 * position when code is generated.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.List;

/** A recorded step of a session. */
public interface IStep {

    KeywordDefinition getKeywordDefinition();

    List<Object> getArguments();

    /** The id of the statement this step was continued from, blank for a step recorded in this session. */
    String getAstRefId();
}
