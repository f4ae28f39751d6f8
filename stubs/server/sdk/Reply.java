// Part of the SDK server replacement (see SdkServer): an endpoint's answer, a status and a JSON body.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {

    final int status;
    final String body;
    /** Runs after the reply was written (a push the server sends once it answered). */
    Runnable after;

    private Reply(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public static Reply ok(JSONObject body) {
        return new Reply(200, body.toString());
    }

    public static Reply ok(JSONArray body) {
        return new Reply(200, body.toString());
    }

    public static Reply json(int status, JSONObject body) {
        return new Reply(status, body == null ? null : body.toString());
    }

    /** A reply with no body (the SDK's JsonRequest then parses the headers). */
    public static Reply empty(int status) {
        return new Reply(status, null);
    }

    /** An error reply, {"error": message}. */
    public static Reply status(int status, String message) {
        try {
            return new Reply(status, new JSONObject().put("error", message).toString());
        } catch (JSONException e) {
            return new Reply(status, null);
        }
    }

    /** Runs the action once this reply has reached the client. */
    public Reply then(Runnable action) {
        after = action;
        return this;
    }

    public static Reply unauthorized() {
        return status(401, "invalid or missing access token");
    }
}
