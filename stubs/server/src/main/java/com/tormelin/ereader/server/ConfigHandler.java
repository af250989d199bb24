// The backend replacement (stubs/server): config endpoints, c3/v1/config/... (server config, language list, language pack, typefaces).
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
            case "getLangResource":
                // No remote language pack: empty URLs tell the app to keep its built-in strings.
                return obj("ResourceUrl", "", "FileMD5", "", "PicResourceUrl", "", "PicFileMD5", "");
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
}
