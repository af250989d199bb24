/*
 * Wraps one named SharedPreferences file with typed getters and setters. Each setter opens an
 * editor and writes with commit(), which blocks until the write is done. Each getter returns the
 * supplied default when the key is absent.
 */
package com.tormelin.ereader.core.cache

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsCache(context: Context, name: String, mode: Int = Context.MODE_PRIVATE) {

    companion object

    private val prefs: SharedPreferences = context.getSharedPreferences(name, mode)

    fun putString2(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    /**
     * Returns an empty string if the lookup yields null instead of a value.
     */
    fun getString(key: String, defaultValue: String = ""): String {
        val value = prefs.getString(key, defaultValue)
        return value ?: ""
    }


    fun putInt2(key: String, value: Int) {
        prefs.edit().putInt(key, value).commit()
    }

    fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }


    fun putFloat2(key: String, value: Float) {
        prefs.edit().putFloat(key, value).commit()
    }

    fun getFloat(key: String, defValue: Float): Float {
        return prefs.getFloat(key, defValue)
    }


    fun putBoolean2(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    /**
     * Removes the key synchronously; later getters then return their defaults.
     */
    fun remove2(key: String) {
        prefs.edit().remove(key).commit()
    }
}
