// Stand-in for FirebaseUI Auth's sign-in screen (com.firebaseui:firebase-ui-auth, not served here): a plain sign-in
// that at once signs in the local user (uid "local", email "local@localhost") with the first provider asked for,
// through the FirebaseAuth stand-in, and returns RESULT_OK with an IdpResponse.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class KickoffActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    static final String EXTRA_PROVIDERS = "extra_providers";
    static final String EXTRA_THEME = "extra_theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        List<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        String provider = providers == null || providers.isEmpty() ? "password" : providers.get(0);
        FirebaseUser user = new FirebaseUser("local", "local@localhost", "Local user");
        FirebaseAuth.getInstance().updateCurrentUser(user);
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PROVIDER, provider));
        finish();
    }
}
