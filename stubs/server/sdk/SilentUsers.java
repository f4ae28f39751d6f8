// Part of the SDK server replacement (see SdkServer): POST api/v1.1/users/silent makes a silent
// (anonymous) user for an app's device and answers {data: {code, user: {lorvivelId}}}; the device
// trades the code for its tokens at api/v1.1/users/silent/tokens.
package server.sdk;

import org.json.JSONObject;

public class SilentUsers extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject authorization = body.optJSONObject("authorization");
        JSONObject device = body.optJSONObject("deviceRegistration");
        JSONObject userJson = body.optJSONObject("user");
        if (authorization == null || device == null || userJson == null) {
            return Reply.status(400, "user, deviceRegistration and authorization are required");
        }
        SdkState.Application app = state().application(authorization.optString("clientId"), authorization.optString("clientSecret"));
        if (app == null) {
            return Reply.status(401, "unknown client or wrong secret");
        }
        if (device.optString("token").isEmpty()) {
            return Reply.status(400, "deviceRegistration.token is required");
        }
        SdkState.User user;
        synchronized (state()) {
            user = state().newUser();
            user.timezone = userJson.optString("timezone");
            user.deviceId = device.optString("deviceId");
            user.silentCode = state().newId();
            user.silentAppUid = app.uid;
            user.pushToken = device.optString("token");
        }
        return Reply.json(201, new JSONObject().put("data", new JSONObject()
                .put("code", user.silentCode)
                .put("user", new JSONObject().put("lorvivelId", user.lorvivelId))));
    }
}
