// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): a plain local sign-in.
// The signed-in user is kept in memory; FirebaseUI's stand-in (com.firebase.ui.auth.KickoffActivity) signs a local
// user in through updateCurrentUser.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<Void> updateCurrentUser(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(null);
    }
}
