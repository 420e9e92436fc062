package com.kms.katalon.application.userprofile;

import lombok.Getter;
import lombok.Setter;

/** Host stand-in: the user's onboarding milestones. */
@Getter
@Setter
public class UserProfile {
    private boolean newUser = true;
    private boolean doneRunFirstTestCase;
    private boolean doneCreateFirstTestCase;
    private boolean doneSaveFirstRecord;
}
