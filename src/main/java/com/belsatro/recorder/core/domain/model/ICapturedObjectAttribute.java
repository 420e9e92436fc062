/*
 * A read view of one captured attribute and how it is matched.
 */
package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.AttributeOperator;

public interface ICapturedObjectAttribute {

    String getName();

    String getValue();

    AttributeOperator getOperator();

    Boolean getEnabled();
}
