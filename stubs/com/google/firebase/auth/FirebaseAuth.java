// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: it lets the
// code run. Users live in this process's memory only; a credential (provider and token, or email)
// signs in the user it made the first time; an email's first password is its password.
// Auth-state listeners are called on the main thread when added and on each sign-in or sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email) && !passwords.get(email).equals(password)) {
            return Tasks.forException(new IllegalArgumentException("The password is invalid"));
        }
        passwords.put(email, password);
        return signInWithCredential(new AuthCredential("password", email));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = users.get(credential.providerId + ":" + credential.token);
        if (user == null) {
            user = new FirebaseUser();
            link(user, credential);
        }
        return signIn(user);
    }

    public void signOut() {
        currentUser = null;
        changed();
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        String id = credential.providerId + ":" + credential.token;
        if (users.containsKey(id) && users.get(id) != user) {
            return Tasks.forException(new IllegalStateException("This credential is already linked to another user"));
        }
        if (!users.containsKey(id)) {
            users.put(id, user);
            user.providerData.add(new UserInfo(credential.providerId));
        }
        return Tasks.forResult(new AuthResult(user));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        changed();
        return Tasks.forResult(new AuthResult(user));
    }

    private void changed() {
        Handler main = new Handler(Looper.getMainLooper());
        for (AuthStateListener listener : listeners) main.post(() -> listener.onAuthStateChanged(this));
    }
}
