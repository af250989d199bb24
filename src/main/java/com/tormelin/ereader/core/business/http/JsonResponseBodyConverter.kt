/*
 * Decodes Retrofit response bodies whose "ResponseObject" field is a JSON array into type T. The
 * factory hands out a converter only for methods carrying the JsonResponse annotation, and every
 * converter it creates shares one Gson. convert delegates to parseResponse, which flattens that
 * array into a string property before the TypeAdapter maps the tree.
 */
package com.tormelin.ereader.core.business.http

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

class JsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        return this.parseResponse(value)
    }

    // Replaces the "ResponseObject" array with the JSON text of its first element, or "" when it is empty
    fun parseResponse(value: ResponseBody): T {
        // Any failure falls to the catch and yields T built from an empty object, including a
        // missing ResponseObject, where get returns null so the call chain throws, or a non-array
        // value.
        try {
            val wtf_jsonObject = JsonParser
                .parseString(value.string())

            val jsonObject = wtf_jsonObject.asJsonObject
            val fieldJsonArray = jsonObject
                .get("ResponseObject")
                .asJsonArray
            jsonObject.remove("ResponseObject")
            var fieldJsonObject: String? = null
            fieldJsonObject = if (fieldJsonArray == null || fieldJsonArray.isEmpty || fieldJsonArray.size() <= 0)
                ""
            else
                fieldJsonArray.get(0).asJsonObject.toString()
            // Example: [{"a":1},{"b":2}] becomes the string "{\"a\":1}", and later elements are
            // dropped.
            jsonObject.addProperty("ResponseObject", fieldJsonObject)

            return adapter.fromJsonTree(jsonObject)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            //实在是解析不了
            return adapter.fromJsonTree(
                JsonParser.parseString("{}"))
        } finally {
            // Runs on both success and failure, so the body is closed after being read once.
            value.close()
        }
    }

    companion object {
        /**
         * Converter factory for service methods marked JsonResponse; others are left to the next
         * factory.
         */
        fun factory(): Converter.Factory = object : Converter.Factory() {
            private val gson = Gson()

            override fun responseBodyConverter(
                type: Type,
                annotations: Array<out Annotation>,
                retrofit: Retrofit
            ): Converter<ResponseBody, *>? {
                // Returning null lets Retrofit try the next registered converter factory.
                if (annotations.none { it is JsonResponse }) return null
                return JsonResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
            }
        }
    }
}
