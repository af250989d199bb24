/*
 * Wraps one named SharedPreferences file with typed getters that fall back to caller defaults and
 * setters that write synchronously. A single Editor is created once in init and reused by every
 * write. Each write calls commit, so the call blocks until the change is on disk. The companion
 * works on the XML files directly, under the shared_prefs folder of the app data directory.
 */
package com.tormelin.ereader.core.cache

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import java.io.File
import java.util.HashSet

class SharedPrefsHelper(context: Context, name: String, mode: Int = Context.MODE_PRIVATE) {
    private val sharePreferences: SharedPreferences
    /**
     * Public, so callers can stage several edits and commit them once; the put and remove methods
     * here commit at once instead.
     */
    val editor: SharedPreferences.Editor


    @SuppressLint("ApplySharedPref")
    fun remove(key: String) {
        editor.remove(key).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun clear() {
        editor.clear().commit()
    }

    operator fun contains(key: String): Boolean {
        return sharePreferences.contains(key)
    }

    fun getAll(): Map<String, *> {
        return sharePreferences.all
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return sharePreferences.getBoolean(key, defValue)
    }

    /**
     * Numeric getters default to -1 rather than 0, so a stored 0 and a missing key stay distinct
     * unless the caller passes its own default.
     */
    fun getFloat(key: String, defValue: Float = -1f): Float {
        return sharePreferences.getFloat(key, defValue)
    }

    fun getInt(key: String, defValue: Int = -1): Int {
        return sharePreferences.getInt(key, defValue)
    }

    fun getLong(key: String, defValue: Long = -1L): Long {
        return sharePreferences.getLong(key, defValue)
    }

    fun getString(key: String, defValue: String = ""): String {
        // A null from getString is mapped to an empty string, so callers never receive null.
        return sharePreferences.getString(key, defValue) ?: ""
    }

    fun getStringSet(key: String, defValue: Set<String> = HashSet()): Set<String> {
        return sharePreferences.getStringSet(key, defValue) ?: HashSet()
    }

    @SuppressLint("ApplySharedPref")
    fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putFloat(key: String, value: Float) {
        editor.putFloat(key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putInt(key: String, value: Int) {
        editor.putInt(key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putLong(key: String, value: Long) {
        editor.putLong(key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putString(key: String, value: String) {
        editor.putString(key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putStringSet(key: String, value: Set<String>) {
        editor.putStringSet(key, value).commit()
    }

    companion object {

        fun deleteSharedPreferencesFile(context: Context, name: String): Boolean {
            val file = File(getSharedPreferenceDir(context), "$name.xml")
            // Returns true when the file is already absent, so true means the file no longer
            // exists, and false only when delete fails.
            return !file.exists() || file.delete()
        }

        fun isSharedPreferencesFileExist(context: Context, name: String): Boolean {
            return File(getSharedPreferenceDir(context), "$name.xml").exists()
        }

        fun getSharedPreferenceDir(context: Context): File {
            return File(ContextCompat.getDataDir(context), "shared_prefs")
        }
    }
    init {
        sharePreferences = context.getSharedPreferences(name, mode)
        editor = sharePreferences.edit()
    }
}
