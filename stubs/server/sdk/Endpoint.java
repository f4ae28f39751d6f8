// Part of the SDK server replacement (see SdkServer): the base of every endpoint. It reads the
// request, calls answer and writes the reply as JSON; an exception becomes a 500 reply.
package server.sdk;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

public abstract class Endpoint {

    /** Answers one request from the server's state. */
    protected abstract Reply answer(Request request) throws Exception;

    protected static SdkState state() {
        return SdkServer.state();
    }

    final void handle(HttpExchange exchange, List<String> params) throws IOException {
        Reply reply;
        try {
            reply = answer(new Request(exchange, params, readBody(exchange)));
        } catch (Exception e) {
            SdkServer.LOG.log(java.util.logging.Level.WARNING, "endpoint failed", e);
            reply = Reply.status(500, String.valueOf(e));
        }
        SdkServer.LOG.info(exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + reply.status);
        send(exchange, reply);
        if (reply.after != null) {
            reply.after.run();
        }
    }

    static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
