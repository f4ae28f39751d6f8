// Stand-in for Play services' Google sign-in API (com.google.android.gms.auth.api.signin). There is
// no account on the device: getSignInIntent asks for the sign-in screen (ACTION_SIGN_IN, carrying
// what was requested), and the account is only what the signing-in user put into that screen's
// result Intent, under the EXTRA_* names below.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    /** Extras of the sign-in Intent: what is asked for. */
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_REQUEST_PROFILE = "requestProfile";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    /** Extras of the screen's result Intent: the account; EXTRA_ID is required. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_GIVEN_NAME = "givenName";
    public static final String EXTRA_FAMILY_NAME = "familyName";

    /** Status code of a sign-in that returned no account. */
    public static final int SIGN_IN_FAILED = 12500;

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra(EXTRA_REQUEST_EMAIL, options.isEmailRequested());
            intent.putExtra(EXTRA_REQUEST_PROFILE, options.isProfileRequested());
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(new Status(SIGN_IN_FAILED, "The sign-in returned no account"), null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME));
        return new GoogleSignInResult(new Status(Status.SUCCESS, null), account);
    }
}
