// Stands in for com.google.firebase.auth.FirebaseUser (part of the sign-in stand-in, see
// FirebaseAuth): a random uid and the providers linked to it. No provider gives a profile here,
// so name and photo are null.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    final List<UserInfo> providerData = new CopyOnWriteArrayList<>();

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
