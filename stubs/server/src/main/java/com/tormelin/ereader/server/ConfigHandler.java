// The backend replacement (stubs/server): config endpoints, c3/v1/config/... (server config, language list, the strings file of a language,
// typefaces), and the start's ads (c3/v1/advertise/getSplashAd, from the seed's ad settings).
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.tormelin.ereader.server.BackendServer.obj;

final class ConfigHandler implements BackendServer.Handler {
    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        switch (action) {
            case "getConfig":
                return call.store.config.deepCopy();
            case "getLangList":
                return obj("LangInfoList", call.store.languages);
            case "getLangResource": {
                // The strings file of the app's language and its MD5; no picture pack. A language with no
                // strings file gets empty URLs, which the app takes as no update.
                byte[] file = stringsFile(call.store, call.langId);
                if (file == null) return obj("ResourceUrl", "", "FileMD5", "", "PicResourceUrl", "", "PicFileMD5", "");
                return obj("ResourceUrl", call.baseUrl + "lang/" + call.langId + ".json", "FileMD5", md5(file), "PicResourceUrl", "", "PicFileMD5", "");
            }
            case "getSplashAd":
                return call.store.ads.get("splash").deepCopy();
            case "getFontList": {
                // Each font downloads from font/{FontName} (BackendServer.font); all are free.
                JsonArray list = new JsonArray();
                for (JsonElement e : call.store.fonts) {
                    JsonObject f = e.getAsJsonObject();
                    String name = f.get("FontName").getAsString();
                    list.add(obj("FontId", f.get("FontId").getAsInt(), "FontName", name, "Price", 0, "HasBuy", true,
                            "DownloadUrl", call.baseUrl + "font/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")));
                }
                return obj("Fonts", list);
            }
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: config/" + action);
        }
    }

    /** A language's strings file (a JSON object of string name to text), or null when the store has none for it. */
    static byte[] stringsFile(Store store, String langId) {
        JsonElement strings = store.langStrings.get(langId);
        return strings == null ? null : strings.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
