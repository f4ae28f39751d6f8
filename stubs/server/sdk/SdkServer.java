// Replaces the SDK's own server (the API that com.lorvivel.command.ApiConfig points at) with a small
// server on this machine: JDK com.sun.net.httpserver on 127.0.0.1, a port chosen at start, all
// state in memory (SdkState). ensureStarted() starts it once and sets the system property
// "lorvivel.server.url", which ApiConfig reads once when it loads, so call it before the SDK runs.
//
// To add an endpoint: write a class extending Endpoint in this package (its answer(Request) reads
// the request and the state and returns a Reply), then add one route(...) line to routes() below:
// method, path pattern relative to the root (a segment "*" matches any one path segment, a segment
// "name*" one that starts with name; what a star matched is handed to the endpoint as
// request.param(i)), and an instance of the class.
package server.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public final class SdkServer {

    public static final String URL_PROPERTY = "lorvivel.server.url";
    static final Logger LOG = Logger.getLogger("server.sdk");

    private static HttpServer server;
    private static final SdkState state = new SdkState();
    private static final List<Route> routes = new ArrayList<>();

    private SdkServer() {
    }

    private static void routes() {
        route("POST", "api/v1.1/users/silent", new SilentUsers());
        route("POST", "api/v1.1/users/silent/tokens", new SilentTokens());
        route("POST", "api/v1/authentications", new Authentications());
        route("POST", "api/v1/users/*/phone_confirmations", new PhoneConfirmations());
        route("POST", "api/v1/oauth/authorize", new Authorizations());
        route("DELETE", "v1/access_tokens", new AccessTokens());
        route("PUT", "api/users/register_device", new RegisterDevice());
        route("GET", "api/applications/*/public", new Applications(false));
        route("GET", "api/users/authorized_applications", new Applications(true));
        route("GET", "api/event_definitions", new EventDefinitions());
        route("POST", "v1/subscriptions", new Subscriptions(Subscriptions.CREATE));
        route("GET", "v1/subscriptions", new Subscriptions(Subscriptions.LIST));
        route("DELETE", "v1/subscriptions/*", new Subscriptions(Subscriptions.DELETE));
        route("POST", "api/events", new Events(Events.POST));
        route("POST", "api/events/*/feedbacks", new Events(Events.FEEDBACK));
        route("GET", "v1/users/@bearer", new Users(Users.DETAILS));
        route("GET", "v1/users/@bearer/phone", new Users(Users.PHONE));
        route("GET", "v1/users/@bearer/situations", new Users(Users.SITUATION));
        route("GET", "v1/users/profile/daily_summary", new Users(Users.DAILY_SUMMARY));
        route("GET", "v1/users/profile/sleep", new Users(Users.SLEEP));
        route("GET", "api/devices.json", new Catalogs(Catalogs.DEVICES_JSON));
        route("GET", "v1/devices", new Catalogs(Catalogs.DEVICES));
        route("GET", "v1/capabilities", new Catalogs(Catalogs.CAPABILITIES));
        route("GET", "api/labels", new Catalogs(Catalogs.LABELS));
        route("POST", "api/nodes", new Nodes(Nodes.CREATE));
        route("GET", "api/nodes", new Nodes(Nodes.LIST));
        route("POST", "api/nodes/*/labels", new Nodes(Nodes.LABELS));
        route("DELETE", "api/nodes/*", new Nodes(Nodes.DELETE));
        route("POST", "api/channels", new Uploads(Uploads.UPLOAD));
        route("POST", "api/logging/*", new Uploads(Uploads.UPLOAD));
        route("POST", "api/logging/bluetooth/gatt", new Uploads(Uploads.UPLOAD));
        route("GET", "api/users/preferences", new Uploads(Uploads.PREFERENCES));
        route("GET", "api/places/significant", new Uploads(Uploads.PLACES));
        route("GET", "api/validate", new Uploads(Uploads.VALIDATE));
    }

    private static void route(String method, String pattern, Endpoint endpoint) {
        routes.add(new Route(method, pattern, endpoint));
    }

    /** Starts the server once (later calls do nothing) and points the SDK at it; returns its root URL. */
    public static synchronized String ensureStarted() {
        if (server == null) {
            try {
                routes();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", SdkServer::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "sdk-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException("The SDK server replacement did not start", e);
            }
            System.setProperty(URL_PROPERTY, url());
            LOG.info("SDK server replacement at " + url());
        }
        return url();
    }

    private static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The server's in-memory state (users, tokens, SMS codes, pushes sent). */
    public static SdkState state() {
        return state;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("/+$", "");
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> params = route.match(path);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equalsIgnoreCase(method)) {
                route.endpoint.handle(exchange, params);
                return;
            }
        }
        LOG.info(method + " " + path + ": " + (pathKnown ? 405 : 404));
        Endpoint.send(exchange, pathKnown ? Reply.status(405, "method not allowed") : Reply.status(404, "no such endpoint"));
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Endpoint endpoint;

        Route(String method, String pattern, Endpoint endpoint) {
            this.method = method;
            this.segments = pattern.split("/");
            this.endpoint = endpoint;
        }

        /** The segments matched by '*', or null when the path doesn't match. */
        List<String> match(String path) {
            String[] parts = path.split("/");
            if (parts.length != segments.length) {
                return null;
            }
            List<String> params = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].endsWith("*") && parts[i].startsWith(segments[i].substring(0, segments[i].length() - 1))) {
                    params.add(parts[i].substring(segments[i].length() - 1));
                } else if (!segments[i].equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }
}
