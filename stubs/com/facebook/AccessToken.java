// Stand-in for the Facebook SDK's AccessToken (com.facebook): the token of the logged-in user,
// holding the profile the user gave on the login screen (the /me request answers from it). The
// current token is kept in memory for the process.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken current;

    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
