// Tests of the backend replacement (stubs/server) over real HTTP on loopback: its login and coin rules.
package com.tormelin.ereader.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {
    private BackendServer server;
    private String sid = "";

    @Before
    public void setUp() throws IOException {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private JsonObject post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "c3/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        c.setRequestProperty("clientinfo", "{\"sid\":\"" + sid + "\"}");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The status of a GET of url; on 200 the text of the zip's single entry goes to text[0]. */
    private int download(String url, String[] text) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() == 200) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(c.getInputStream().readAllBytes()))) {
                zip.getNextEntry();
                text[0] = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return c.getResponseCode();
    }

    private void login() throws IOException {
        JsonObject reply = post("user/loginWithPassword", "{\"Account\":\"reader\",\"pwd\":\"secret123\"}");
        assertEquals(10000, reply.get("StatusCode").getAsInt());
        sid = reply.get("St").getAsString();
    }

    @Test
    public void loginWithWrongPasswordIsRefused() throws IOException {
        JsonObject reply = post("user/loginWithPassword", "{\"Account\":\"reader\",\"pwd\":\"wrong\"}");
        assertNotEquals(10000, reply.get("StatusCode").getAsInt());
        assertEquals("", reply.get("St").getAsString());

        login();
        JsonObject user = post("user/getRealNameRegistrationInfo", "{}").getAsJsonObject("ResponseObject");
        assertEquals("reader", user.get("Account").getAsString());
    }

    @Test
    public void paidChapterIsDeliveredOnlyAfterBuyingWithCoins() throws IOException {
        login();
        String[] text = new String[1];
        String chapter3 = server.baseUrl() + "download/1001/100103.zip";
        assertEquals(403, download(chapter3, text));

        JsonObject bought = post("book/buyOneChapter", "{\"BookId\":\"1001\",\"ChapterId\":\"100103\",\"configVer\":1}");
        assertEquals(10000, bought.get("StatusCode").getAsInt());
        JsonObject page = bought.getAsJsonObject("ResponseObject");
        assertEquals(10 - 5, page.get("Money").getAsInt());
        assertEquals(200, download(page.get("DownloadUrl").getAsString(), text));
        assertTrue(text[0].startsWith("Chapter 3 The Guild"));

        // 5 coins left, chapter 4 costs 8: refused with the recharge code, nothing taken, nothing delivered.
        JsonObject refused = post("book/buyOneChapter", "{\"BookId\":\"1001\",\"ChapterId\":\"100104\",\"configVer\":1}");
        assertEquals(10011, refused.get("StatusCode").getAsInt());
        assertEquals(5, refused.getAsJsonObject("ResponseObject").get("Money").getAsInt());
        assertEquals("", refused.getAsJsonObject("ResponseObject").get("DownloadUrl").getAsString());
        assertEquals(403, download(server.baseUrl() + "download/1001/100104.zip?sid=" + sid, text));
    }
}
