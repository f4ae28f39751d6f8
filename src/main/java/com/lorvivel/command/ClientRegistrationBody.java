/*
 * Builds the JSON request body for registering a client. The constructor only stores the values,
 * and toJson writes them as one flat object each time it is called.
 */
package com.lorvivel.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientRegistrationBody extends RequestBody{

    private String clientId;
    private String clientSecret;
    private String keyHash;
    private String platform;
    private JSONArray permissions;

    public ClientRegistrationBody(String clientId, String clientSecret, String keyHash,
                                  String platform, JSONArray permissions) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.keyHash = keyHash;
        this.platform = platform;
        this.permissions = permissions;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so null fields are left out
            // instead of being written as null.
            json.put("clientId", clientId);
            json.put("clientSecret", clientSecret);
            // The key hash goes under the snake_case key key_hash, while the other keys are
            // camelCase.
            json.put("key_hash", keyHash);
            json.put("platform", platform);
            // sdk is written as true regardless of the constructor arguments.
            json.put("sdk", true);
            json.put("permissions", permissions);

        }catch(JSONException ex) {
            // A JSONException is only printed, and the object built so far is still returned.
            ex.printStackTrace();
        }

        return json;
    }

}
