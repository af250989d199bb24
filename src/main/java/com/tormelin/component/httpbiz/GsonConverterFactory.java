/*
 * Plugs Gson into Retrofit. Every request body type gets a converter that writes JSON with the
 * shared Gson instance, while response bodies are converted only for calls that carry
 * CDResponseAnnotation.
 */
package com.tormelin.component.httpbiz;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {
    public static final Companion COMPANION = new Companion();
    public final Gson gson;

    public GsonConverterFactory(final Gson gson) {
        this.gson = gson;
    }

    @Override
    public final Converter<?, RequestBody> requestBodyConverter(final Type type, final Annotation[] parameterAnnotations, final Annotation[] methodAnnotations, final Retrofit retrofit) {
        final Gson gson = this.gson;
        // The adapter is looked up here, when Retrofit asks for the converter, and is then reused
        // for each value the converter writes.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        // Returning null for methods without the annotation tells Retrofit to try the next
        // registered converter factory. The annotation's responseObjectToString value is handed on
        // to GsonResponseBodyConverter.
        for (final Annotation annotation : annotations) {
            if (annotation instanceof CDResponseAnnotation) {
                final Gson gson = this.gson;
                return new GsonResponseBodyConverter<>(gson.getAdapter(TypeToken.get(type)), ((CDResponseAnnotation) annotation).responseObjectToString());
            }
        }
        return null;
    }

    public static final class Companion {
    }
}
