/*
 * Serialises a request object to JSON with the given Gson adapter and wraps the bytes as an
 * application/json request body encoded in UTF-8.
 */
package com.tormelin.component.httpbiz;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import okio.Buffer;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE;
    public static final Charset UTF_8;
    public final TypeAdapter<T> adapter;
    public final Gson gson;

    static {
        MEDIA_TYPE = MediaType.Companion.get("application/json; charset=UTF-8");
        UTF_8 = Charset.forName("UTF-8");
    }

    public GsonRequestBodyConverter(final Gson gson, final TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public final RequestBody convert(final T t) throws IOException {
        final Buffer sink = new Buffer();
        // newJsonWriter applies the Gson instance's settings, such as serialising nulls and
        // escaping HTML, on top of what the adapter writes.
        final JsonWriter jsonWriter = this.gson.newJsonWriter(new OutputStreamWriter(sink.outputStream(), GsonRequestBodyConverter.UTF_8));
        this.adapter.write(jsonWriter, t);
        // Closing flushes the characters held in the OutputStreamWriter into the okio Buffer, so
        // reading the bytes before this point would lose the end of the JSON.
        jsonWriter.close();
        return RequestBody.Companion.create(GsonRequestBodyConverter.MEDIA_TYPE, sink.readByteString());
    }
}
