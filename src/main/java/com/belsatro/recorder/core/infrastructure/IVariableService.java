/*
 * Connects the session's variables to the host variable model; an implementation decides how each
 * name and default value are carried over.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.web.domain.model.WebRecordingVariable;
import com.kms.katalon.entity.variable.VariableEntity;

import java.util.List;

/** Turns a session's variables into the host's test case variables. */
public interface IVariableService {

    List<VariableEntity> parseToVariableEntities(List<WebRecordingVariable> variables);
}
