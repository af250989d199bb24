/*
 * Turns a response body into T by parsing it once into a JSON tree, reshaping the ResponseObject
 * member of an object envelope in place, and then letting the Gson adapter bind the tree. A body
 * that is not a JSON object reaches the adapter unchanged.
 */
package com.tormelin.component.httpbiz;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads the response envelope. A ResponseObject sent as an array carries its payload in the first
 * element; with responseObjectToString the payload is handed over as its JSON text ("" when absent).
 */
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final TypeAdapter<T> adapter;
    public final boolean responseObjectToString;

    public GsonResponseBodyConverter(final TypeAdapter<T> adapter, final boolean responseObjectToString) {
        this.adapter = adapter;
        this.responseObjectToString = responseObjectToString;
    }

    @Override
    public final T convert(final ResponseBody value) throws IOException {
        try {
            // The body text is read once. A malformed body throws from the parser, and the finally
            // still closes the body.
            final JsonElement element = JsonParser.parseString(value.string());
            if (element.isJsonObject()) {
                final JsonObject envelope = element.getAsJsonObject();
                JsonElement responseObject = envelope.get("ResponseObject");
                if (responseObject != null && responseObject.isJsonArray()) {
                    final JsonArray array = responseObject.getAsJsonArray();
                    // e.g. [{"a":1}] becomes {"a":1}, and an empty array becomes JSON null.
                    responseObject = array.size() > 0 ? array.get(0) : JsonNull.INSTANCE;
                    envelope.add("ResponseObject", responseObject);
                }
                // Primitives stay as they are, so a string payload is not quoted twice. For
                // example, {"a":1} becomes the string "{\"a\":1}".
                if (this.responseObjectToString && !(responseObject != null && responseObject.isJsonPrimitive())) {
                    envelope.addProperty("ResponseObject", responseObject == null || responseObject.isJsonNull() ? "" : responseObject.toString());
                }
            }
            return this.adapter.fromJsonTree(element);
        } finally {
            value.close();
        }
    }
}
