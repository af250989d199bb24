// The backend replacement (stubs/server): config endpoints, c3/v1/config/... (server config, language list, language pack).
package com.tormelin.ereader.server;

import com.google.gson.JsonElement;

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
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: config/" + action);
        }
    }
}
