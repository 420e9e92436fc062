/*
 * A mutable bean for one captured attribute: its name, its value, how it is matched and whether it
 * counts. The enabled flag is boxed, so it may be null.
 */
package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.AttributeOperator;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CapturedObjectAttribute implements ICapturedObjectAttribute {
    private String name;
    private String value;
    private AttributeOperator operator;
    private Boolean enabled;
}
