/*
 * Converts between JSON and objects with a new Gson on every call, catching and logging every
 * exception so callers get null or an empty string instead of an error.
 */
package com.tormelin.ereader.core.util

import com.google.gson.Gson

object GsonUtil {
    /**
     * A null jsonStr also yields null.
     */
    fun <T> fromJsonStr(jsonStr: String?, clazz: Class<T>): T? {
        return try {
            // Returns null both for malformed input and for the literal JSON null.
            Gson().fromJson(jsonStr, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun toJsonStr(obj: Any?): String {
        return try {
            // An empty string is returned on failure, which is not valid JSON.
            Gson().toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
