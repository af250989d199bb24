/*
 * A Gson TypeAdapter for Boolean fields that accepts loose JSON on read and writes a null field as
 * false.
 */
package com.tormelin.ereader.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a flag that the server sends as true/false, 1/0 or a string of either ("1", "true"); a null or
 * any other value reads as false.
 */
class GsonBooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        out.value(value == true)
    }

    override fun read(reader: JsonReader): Boolean = when (reader.peek()) {
        JsonToken.BOOLEAN -> reader.nextBoolean()
        // Any non-zero number is true, so 2 or 0.5 read as true and 0 as false.
        JsonToken.NUMBER -> reader.nextDouble() != 0.0
        JsonToken.STRING -> reader.nextString().let { it == "1" || it.equals("true", true) }
        else -> {
            // skipValue consumes the null, object or array, so the reader stays in step for the
            // next field.
            reader.skipValue()
            false
        }
    }
}
