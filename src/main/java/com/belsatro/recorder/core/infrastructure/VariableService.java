/*
 * Maps each session variable, in order, to a host variable entity built from its name and default
 * value; an empty list gives an empty list.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.web.domain.model.WebRecordingVariable;
import com.kms.katalon.entity.variable.VariableEntity;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.e4.core.di.annotations.Creatable;

@Creatable
@Singleton
public class VariableService implements IVariableService {

    @Override
    public List<VariableEntity> parseToVariableEntities(List<WebRecordingVariable> variables) {
        // The default value is passed on as the recorded text.
        return variables.stream()
                .map(variable -> new VariableEntity(variable.getName(), variable.getDefaultValue()))
                .collect(Collectors.toList());
    }
}
