/*
 * Builds the JSON body for registering a device, grouping the stored values into three nested
 * objects under user, deviceRegistration and authorization. The constructor only keeps references.
 * The phone node is serialized through its own toJson only when toJson runs, so later changes to
 * it show up in the body.
 */
package com.lorvivel.command;

import com.lorvivel.android.object.Node2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationBody extends RequestBody{

    private String timezone;
    private String clientId;
    private String clientSecret;
    private String token;
    private String deviceId;
    private Node2 phoneNode;
    private String identifier;

    /**
     * Note the argument order: identifier comes before deviceId, which differs from the field
     * order.
     */
    public DeviceRegistrationBody(String timezone, String clientId, String clientSecret, String token, String identifier, String deviceId, Node2 phoneNode) {
        this.timezone = timezone;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = token;
        this.identifier = identifier;
        this.deviceId = deviceId;
        this.phoneNode = phoneNode;
    }

    @Override
    public JSONObject toJson() {

        // Each call builds fresh objects, so the result reflects the fields at that moment.
        JSONObject json = new JSONObject();
        JSONObject userJson = new JSONObject();
        JSONObject authJson = new JSONObject();
        JSONObject deviceJson = new JSONObject();

        try {
            userJson.put("timezone", timezone);
            userJson.put("identifier", identifier);
            // phoneNode must be set for this call; its toJson result is nested as an object.
            userJson.put("phoneNode", phoneNode.toJson());

            deviceJson.put("token", token);
            // The platform is fixed to android rather than taken from a field.
            deviceJson.put("platform", "android");
            deviceJson.put("deviceId", deviceId);

            authJson.put("clientId", clientId);
            authJson.put("clientSecret", clientSecret);
            // sdk is written as true here as well.
            authJson.put("sdk", true);

            // The nested objects are attached by reference after they are filled.
            json.put("user", userJson);
            json.put("deviceRegistration", deviceJson);
            json.put("authorization", authJson);

        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

}
