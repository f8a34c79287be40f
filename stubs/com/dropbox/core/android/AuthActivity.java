// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): the sign-in
// screen is a plain stand-in that grants a local access token for the app key at once and closes.
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {
    static final String EXTRA_APP_KEY = "EXTRA_APP_KEY";
    static volatile String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = "local-" + getIntent().getStringExtra(EXTRA_APP_KEY) + "-" + UUID.randomUUID();
        finish();
    }
}
