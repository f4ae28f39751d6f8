// Part of the SDK server replacement (see SdkServer): POST api/v1/oauth/authorize {clientId,
// clientSecret, key_hash, platform, sdk, permissions: [names]} with the user's SDK token gives the
// app an access token for that user with those permissions:
// {status: "success", data: {token, sdkToken, permissions: [{name}]}}.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Authorizations extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        SdkState.Token sdkToken = state().token(request.bearer());
        if (sdkToken == null || sdkToken.appUid != null) {
            return failure(401, "unauthorized");
        }
        JSONObject body = request.json();
        SdkState.Application app = state().application(body.optString("clientId"), body.optString("clientSecret"));
        if (app == null) {
            return failure(401, "invalid_client");
        }
        List<String> names = new ArrayList<>();
        JSONArray permissions = new JSONArray();
        JSONArray asked = body.optJSONArray("permissions");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            names.add(asked.getString(i));
            permissions.put(new JSONObject().put("name", asked.getString(i)));
        }
        SdkState.Token token = state().issueToken(sdkToken.user, app.uid, names);
        return Reply.ok(new JSONObject().put("status", "success").put("data", new JSONObject()
                .put("token", token.value)
                .put("sdkToken", sdkToken.value)
                .put("permissions", permissions)));
    }

    private static Reply failure(int status, String code) throws Exception {
        return Reply.json(status, new JSONObject().put("status", "failure")
                .put("errors", new JSONArray().put(new JSONObject().put("code", code))));
    }
}
