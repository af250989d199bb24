// The backend replacement (stubs/server): the push area's legacy request GET api.aspx?actionid=41003, the device's push
// token report (ClientId, tokentype), kept per token with the account of the session that reported it.
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class PushHandler {
    static final String REPORT_TOKEN = "41003";
    /** Reported push token to the account that reported it ("" for a device with no session). */
    private final Map<String, String> tokens = new HashMap<>();

    /** Stores the reported token; the app signs the query with values encoded twice, so they are decoded once more here. */
    void reportToken(HttpExchange exchange, Store store) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = URLDecoder.decode(BackendServer.queryParam(query, "ClientId"), StandardCharsets.UTF_8);
        String sid = URLDecoder.decode(BackendServer.queryParam(query, "sid"), StandardCharsets.UTF_8);
        int code = BackendServer.SUCCESS;
        synchronized (store) {
            Store.User user = store.userBySession(sid);
            if (token.isBlank()) code = 400;
            else tokens.put(token, user == null ? "" : user.account);
        }
        byte[] body = BackendServer.envelope(code, code == BackendServer.SUCCESS ? "" : "No push token", new JsonArray(), sid)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    synchronized String owner(String token) {
        return tokens.get(token);
    }
}
