// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): anonymous sign-in always succeeds locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Succeeds at once with a local user, never calling a server or failing.
     */
    public synchronized Task<FirebaseUser> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser();
        }
        return Tasks.forResult(currentUser);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
