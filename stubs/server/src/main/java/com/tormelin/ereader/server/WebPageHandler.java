// The backend replacement (stubs/server): the web pages the app opens in its web view (GET h5/{name}: help center,
// rewards, agreements …), plain HTML from data/h5 whose links call the app's JS bridge; and the payment methods' icons
// (GET payicon/{pmId}.png: a solid colour with the method's name).
package com.tormelin.ereader.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class WebPageHandler {
    private WebPageHandler() {
    }

    /** Answers GET h5/{name} with data/h5/{name}.html, or 404 for a name with no page. */
    static void serve(HttpExchange exchange, String name) throws IOException {
        byte[] page = name.matches("[a-z0-9-]+") && exchange.getRequestMethod().equals("GET") ? read("data/h5/" + name + ".html") : null;
        byte[] body = page != null ? page : "<html><body>Page not found</body></html>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers GET payicon/{pmId}.png with the payment method's icon from data/payicon, or 404. */
    static void payIcon(HttpExchange exchange, String name) throws IOException {
        byte[] icon = name.matches("[a-z]+\\.png") ? read("data/payicon/" + name) : null;
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(icon != null ? 200 : 404, icon != null ? icon.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (icon != null) out.write(icon);
        }
    }

    private static byte[] read(String path) throws IOException {
        try (InputStream in = WebPageHandler.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
