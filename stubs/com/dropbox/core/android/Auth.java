// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): a plain sign-in.
// startOAuth2Authentication opens the AuthActivity stand-in, which grants a local token at once; the app stores it,
// and is linked from then on.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Auth {
    public static void startOAuth2Authentication(Context context, String appKey) {
        AuthActivity.token = null;
        Intent intent = new Intent(context, AuthActivity.class).putExtra(AuthActivity.EXTRA_APP_KEY, appKey);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getOAuth2Token() {
        return AuthActivity.token;
    }
}
