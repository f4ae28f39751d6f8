// Part of the SDK server replacement (see SdkServer): one request as an endpoint sees it.
package server.sdk;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public final class Request {

    public final String path;
    public final String body;
    private final HttpExchange exchange;
    private final List<String> params;

    Request(HttpExchange exchange, List<String> params, String body) {
        this.exchange = exchange;
        this.params = params;
        this.body = body;
        this.path = exchange.getRequestURI().getPath();
    }

    /** What the i-th star of the route's pattern matched. */
    public String param(int i) {
        return params.get(i);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The bearer token of the Authorization header, or null. */
    public String bearer() {
        String authorization = header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring("Bearer ".length()).trim();
        return token.isEmpty() ? null : token;
    }

    /** The user the bearer token belongs to (an app's access token or the SDK token), or null. */
    public SdkState.User user() {
        return SdkServer.state().userOfToken(bearer());
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    public JSONObject json() throws JSONException {
        return body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    /** The first value of a query parameter, decoded, or null. */
    public String query(String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (decode(eq < 0 ? pair : pair.substring(0, eq)).equals(name)) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
