/*
 * Builds the JSON body for registering a user. A user object holds the phone, timezone, optional
 * identifier and serialized phone node, and an authorization object holds the client credentials
 * and permissions. Values are stored by the constructor and read only when toJson runs.
 */
package com.lorvivel.command;

import android.text.TextUtils;

import com.lorvivel.android.object.Node2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationBody extends RequestBody{

    private String phone;
    private String timezone;
    private String clientId;
    private String clientSecret;
    private JSONArray permissions;
    private Node2 phoneNode;
    private String identifier;

    /**
     * identifier comes first among the arguments, and phoneNode must be set before toJson is
     * called.
     */
    public UserRegistrationBody(String identifier, String phone, String timeZone, String clientId,
                                String clientSecret, JSONArray permissions, Node2 phoneNode) {
        this.identifier = identifier;
        this.phone = phone;
        this.timezone = timeZone;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.permissions = permissions;
        this.phoneNode = phoneNode;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject userJson = new JSONObject();
        JSONObject authJson = new JSONObject();
        try {
        // The phone is written even when empty, unlike the identifier below.
        userJson.put("phone", phone);
        userJson.put("timezone", timezone);
		// The identifier is left out when it is null or empty.
		if(!TextUtils.isEmpty(identifier)) {
        	userJson.put("identifier", identifier);
		}
        userJson.put("phoneNode", phoneNode.toJson());

        authJson.put("sdk", true);
        authJson.put("clientId", clientId);
        authJson.put("clientSecret", clientSecret);
        // Unlike DeviceRegistrationBody, permissions travel inside authorization, and a null array
        // leaves the key out.
        authJson.put("permissions", permissions);

        json.put("user", userJson);
        json.put("authorization", authJson);

        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

}
