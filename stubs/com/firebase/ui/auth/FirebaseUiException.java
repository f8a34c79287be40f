// Stand-in for FirebaseUI Auth's error (com.firebaseui:firebase-ui-auth, not served here).
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    public FirebaseUiException(String message) {
        super(message);
    }
}
