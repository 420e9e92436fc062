package com.kms.katalon.application.helper;

import com.kms.katalon.application.userprofile.UserProfile;

/** Host stand-in: keeps the current user profile in memory. */
public class UserProfileHelper {
    private static UserProfile currentProfile = new UserProfile();

    public static UserProfile getCurrentProfile() {
        return currentProfile;
    }

    public static void saveProfile(UserProfile profile) {
        currentProfile = profile;
    }
}
