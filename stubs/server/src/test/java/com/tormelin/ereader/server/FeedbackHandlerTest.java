// Tests of the backend replacement's customer-service endpoints (stubs/server) over loopback: a session's rules.
package com.tormelin.ereader.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class FeedbackHandlerTest {
    private final BackendServer server = BackendServer.start(0);
    private String sid = "";

    public FeedbackHandlerTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.close();
    }

    private JsonObject post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "c3/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("clientinfo", "{\"sid\":\"" + sid + "\"}");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void aChatClosesOnlyWhenOpenAndIsRatedOnce() throws IOException {
        sid = post("user/loginWithPassword", "{\"Account\":\"reader\",\"pwd\":\"secret123\"}").get("St").getAsString();
        assertEquals(400, post("feedback/closeChat", "{}").get("StatusCode").getAsInt());

        post("feedback/sendMsg", "{\"ToUserId\":\"37535164\",\"Message\":\"I want an agent\"}");
        assertEquals(10000, post("feedback/closeChat", "{}").get("StatusCode").getAsInt());
        JsonArray pulled = post("feedback/pullMsg", "{}").getAsJsonObject("ResponseObject").getAsJsonArray("MsgList");
        JsonObject card = pulled.get(pulled.size() - 1).getAsJsonObject();
        assertEquals(104, card.getAsJsonObject("msg").get("messageType").getAsInt());

        String rating = "{\"time\":\"" + card.get("ts").getAsString() + "\",\"type\":1,\"tagStr\":\"Fast reply\",\"remark\":\"\"}";
        assertEquals(10000, post("feedback/evaluateChat", rating).get("StatusCode").getAsInt());
        assertEquals(400, post("feedback/evaluateChat", rating).get("StatusCode").getAsInt());
        assertEquals("a pull returns only what is new", 0, post("feedback/pullMsg", "{}").getAsJsonObject("ResponseObject").getAsJsonArray("MsgList").size());
    }
}
