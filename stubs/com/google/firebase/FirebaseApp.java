// Stand-in for com.google.firebase.FirebaseApp (Firebase is not served): nothing needs
// configuring here, so initializing only hands back the one app of this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
