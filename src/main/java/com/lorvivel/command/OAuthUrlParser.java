/*
 * Reads the oauth_url string from a JSON body, leaving it null when the key is absent.
 */
package com.lorvivel.command;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthUrlParser extends ResponseParser {
    private String oauthUrl;

    public String getOauthUrl() {
        return this.oauthUrl;
    }

    @Override
    public void parse(String str, int i) {
        try {
            this.oauthUrl = new JSONObject(str).optString("oauth_url", null);
            // Setting success on each good parse lets a later call recover from an earlier
            // failure.
            this.success = true;
        } catch (JSONException e) {
            this.success = false;
            e.printStackTrace();
        }
    }
}
