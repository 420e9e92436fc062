/*
 * A read view of one captured XPath, its condition and its enabled flag.
 */
package com.belsatro.recorder.core.domain.model;

public interface ICapturedObjectXPath {

    String getName();

    String getValue();

    String getCondition();

    Boolean getEnabled();
}
