package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In options: which account details the sign-in gives back. The default
 * gives the id and the profile (display name); requestEmail adds the email.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, true, false);

    final boolean id;
    final boolean profile;
    final boolean email;

    private GoogleSignInOptions(boolean id, boolean profile, boolean email) {
        this.id = id;
        this.profile = profile;
        this.email = email;
    }

    public static final class Builder {
        private boolean id;
        private boolean profile;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            profile = options.profile;
            email = options.email;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, profile, email);
        }
    }
}
