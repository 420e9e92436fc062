/*
 * A mutable name and default-value pair; VariableService copies both unchanged into the host's
 * variable entity.
 */
package com.belsatro.recorder.web.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A variable of a recording session; the default value is Groovy text. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class WebRecordingVariable {
    private String name;
    private String defaultValue;
}
