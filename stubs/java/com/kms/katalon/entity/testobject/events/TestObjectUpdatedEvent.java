/*
 * Holds test object id, element and trigger.
 */
package com.kms.katalon.entity.testobject.events;

import com.kms.katalon.entity.repository.WebElementEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Host stand-in: the payload of {@code TESTOBJECT/UPDATED}. */
@Getter
@AllArgsConstructor
public class TestObjectUpdatedEvent {
    private String testObjectId;
    private WebElementEntity webElement;
    private TriggeredBy triggeredBy;

    public enum TriggeredBy {
        RECORDING_SESSION
    }
}
