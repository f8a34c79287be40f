// Stand-in for FirebaseUI Auth's sign-in result (com.firebaseui:firebase-ui-auth, not served here): read from the
// result intent of the KickoffActivity stand-in, whose local sign-in never fails, so a response has no error.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_PROVIDER = "extra_idp_provider";

    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null || !resultIntent.hasExtra(EXTRA_PROVIDER) ? null : new IdpResponse();
    }

    public FirebaseUiException getError() {
        return null;
    }
}
