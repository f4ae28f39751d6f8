// Stand-in for Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin): what
// the sign-in screen is asked for (profile, e-mail, an ID token for a server client id).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);

    private final boolean requestProfile;
    private final boolean requestEmail;
    private final String serverClientId;

    private GoogleSignInOptions(boolean requestProfile, boolean requestEmail, String serverClientId) {
        this.requestProfile = requestProfile;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public boolean isProfileRequested() {
        return requestProfile;
    }

    public boolean isEmailRequested() {
        return requestEmail;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {

        private boolean requestProfile;
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            requestProfile = options.requestProfile;
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestProfile, requestEmail, serverClientId);
        }
    }
}
