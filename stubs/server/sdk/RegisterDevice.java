// Part of the SDK server replacement (see SdkServer): PUT api/users/register_device?device_type=
// &device_identifier=&registration_code=&application= keeps registration_code as the signed-in
// user's push token; the server's pushes go to it.
package server.sdk;

import org.json.JSONObject;

public class RegisterDevice extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        SdkState.User user = request.user();
        if (user == null) {
            return Reply.unauthorized();
        }
        String code = request.query("registration_code");
        if (code == null || code.isEmpty() || "null".equals(code)) {
            return Reply.status(422, "registration_code is required");
        }
        synchronized (state()) {
            user.pushToken = code;
        }
        return Reply.ok(new JSONObject().put("status", "success"));
    }
}
