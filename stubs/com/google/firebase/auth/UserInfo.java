// Stands in for com.google.firebase.auth.UserInfo (part of the sign-in stand-in, see FirebaseAuth):
// one provider a user signed in with. The stand-in asks no provider for a profile, so name and
// photo are null.
package com.google.firebase.auth;

import android.net.Uri;

public class UserInfo {
    private final String providerId;

    UserInfo(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
