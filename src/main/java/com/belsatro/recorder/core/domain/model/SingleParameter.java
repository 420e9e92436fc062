/*
 * A named, typed parameter; its type decides whether an argument is emitted as a test object
 * lookup or as a constant.
 */
package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.ParameterType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** A keyword parameter that takes one value of one type. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class SingleParameter implements IParameter {
    private String name;
    private ParameterType type;
}
