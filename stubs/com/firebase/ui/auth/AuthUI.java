// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth, not served here): a plain sign-in. The sign-in
// intent (action KickoffActivity.ACTION_SIGN_IN, so the manifest declares KickoffActivity with that action) opens
// KickoffActivity, which signs a local user in through the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    @SuppressWarnings("unchecked")
    public abstract class AuthIntentBuilder<T extends AuthIntentBuilder> {
        final ArrayList<String> providers = new ArrayList<>();
        int theme;

        public T setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) providers.add(config.getProviderId());
            return (T) this;
        }

        public T setTheme(int theme) {
            this.theme = theme;
            return (T) this;
        }

        /**
         * The intent names only an action and resolves through the manifest, unlike the library,
         * whose built intent names KickoffActivity directly.
         */
        public Intent build() {
            return new Intent(KickoffActivity.ACTION_SIGN_IN)
                    .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, providers)
                    .putExtra(KickoffActivity.EXTRA_THEME, theme);
        }
    }

    public final class SignInIntentBuilder extends AuthIntentBuilder<SignInIntentBuilder> {
    }

    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class Builder {
            private final String providerId;

            Builder(String providerId) {
                this.providerId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }

        public static final class EmailBuilder extends Builder {
            public EmailBuilder() {
                super("password");
            }
        }

        public static final class GoogleBuilder extends Builder {
            public GoogleBuilder() {
                super("google.com");
            }
        }
    }
}
