// Stands in for com.google.firebase.storage.FirebaseStorage: files are kept under
// <java.io.tmpdir>/ryze-storage on this machine, at the path of their reference.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "ryze-storage"));
    }
}
