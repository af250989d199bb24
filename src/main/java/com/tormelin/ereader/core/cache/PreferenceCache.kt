/*
 * A property delegate that keeps one value in the app's shared preferences under a fixed key.
 * Reads and writes choose a typed accessor from the runtime type of the default or the new value.
 * Any other type is Java-serialized into a URL-encoded string. The preferences file is opened only
 * on first access, and subclasses may override its name.
 */
package com.tormelin.ereader.core.cache

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class PreferenceCache<T>(context: Context, private val key: String,
                              private val defaultValue: T) : ReadWriteProperty<Any?, T> {
    protected open val preferencesName = context.packageName + "_preferences"

    /**
     * Lazy, so an overridden preferencesName is read after the subclass has finished initializing,
     * not during this constructor.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(key, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(key, value)
    }

    private fun <A> encodeObject(o: A): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(o)
        // ISO-8859-1 maps each byte to exactly one char in the range 0 to 255, so decodeObject can
        // rebuild the same bytes. URL encoding then turns those chars into plain text, for example
        // byte 0xAC becomes "%C2%AC".
        val string = byteArrayOutputStream.toString("ISO-8859-1")
        val httpString = URLEncoder.encode(string, "UTF-8")
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return httpString
    }

    @Suppress("UNCHECKED_CAST")
    private fun <A> decodeObject(s: String): A {
        val s1 = URLDecoder.decode(s, "UTF-8")
        val charset = Charset.forName("ISO-8859-1")
        val bytes = s1.toByteArray(charset)
        val byteArrayInputStream = ByteArrayInputStream(bytes)
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        val o = objectInputStream.readObject()
        objectInputStream.close()
        byteArrayInputStream.close()
        return o as A
    }

    /**
     * 在preference中读取一个值, write函数的对应函数
     */
    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    private fun <T> readValue(key: String, default: T): T = with(prefs) {
        // The branch follows the default's runtime type, not T, so a default of 0 reads with
        // getInt. A Double default falls through to the serialized-string path.
        val res: Any = when (default) {
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is String -> getString(key, default) ?: ""
            is Boolean -> getBoolean(key, default)
            is Float -> getFloat(key, default)
            else -> decodeObject(getString(key, encodeObject(default)) ?: "")
        }
        res as T
    }

    /**
     * 在preference中写入一个值, read函数的对应函数
     */
    private fun <T> writeValue(key: String, value: T) = with(prefs.edit()) {
        // The stored type follows the value's runtime type and must match what readValue picks
        // from the default, or the key is read with the wrong accessor. Edits are committed with
        // apply(), which writes to disk asynchronously.
        when (value) {
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, encodeObject(value))
        }
    }.apply()
}
