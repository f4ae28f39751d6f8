// Part of the SDK server replacement (see SdkServer): GET api/applications/<uid>/public answers a
// registered application's public record (uid, name, description, imageUrl, platforms with the
// Android package, permissions); GET api/users/authorized_applications answers, for the bearer's
// user, {items: [that record with authorized, the permissions granted and the app's subscriptions]}
// for every app holding one of the user's access tokens.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Applications extends Endpoint {

    private final boolean authorizedOnly;

    public Applications(boolean authorizedOnly) {
        this.authorizedOnly = authorizedOnly;
    }

    @Override
    protected Reply answer(Request request) throws Exception {
        if (!authorizedOnly) {
            SdkState.Application app = state().application(request.param(0));
            return app == null ? Reply.status(404, "no such application") : Reply.ok(app.record);
        }
        SdkState.User user = request.user();
        if (user == null) {
            return Reply.unauthorized();
        }
        Map<String, SdkState.Token> byApp = new LinkedHashMap<>();
        for (SdkState.Token token : state().tokensOf(user)) {
            if (token.appUid != null) {
                byApp.put(token.appUid, token);
            }
        }
        JSONArray items = new JSONArray();
        for (SdkState.Token token : byApp.values()) {
            SdkState.Application app = state().application(token.appUid);
            if (app == null) {
                continue;
            }
            JSONObject item = new JSONObject(app.record.toString()).put("authorized", true);
            JSONArray granted = new JSONArray();
            JSONArray asked = app.record.optJSONArray("permissions");
            for (int i = 0; asked != null && i < asked.length(); i++) {
                if (token.permissions.contains(asked.getJSONObject(i).optString("name"))) {
                    granted.put(asked.getJSONObject(i));
                }
            }
            item.put("permissions", granted);
            JSONArray subscriptions = new JSONArray();
            for (PublicData.Subscription subscription : PublicData.get().subscriptions(user, app.uid)) {
                subscriptions.put(subscription.toJson());
            }
            items.put(item.put("subscriptions", subscriptions));
        }
        return Reply.ok(new JSONObject().put("items", items));
    }
}
