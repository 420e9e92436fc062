/*
 * A mutable bean for one captured XPath, with a name, a value, a free-text condition and a boxed
 * enabled flag that may be null.
 */
package com.belsatro.recorder.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CapturedObjectXPath implements ICapturedObjectXPath {
    private String name;
    private String value;
    private String condition;
    private Boolean enabled;
}
