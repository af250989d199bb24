/*
 * Each name maps to the folder CacheManager/<name> under the cache directory, and ALocalCache.get
 * returns the same store for repeated calls with that name.
 */
package com.tormelin.ereader.core.cache

import android.content.Context
import java.io.File

/**
 * Named string caches that never expire, kept under the app's cache directory.
 */
object CacheManager {

    fun getCache(context: Context, name: String): Cache =
        Cache(ALocalCache.get(File(context.cacheDir, "CacheManager" + File.separator + name)))

    class Cache(private val store: ALocalCache) {
        fun getString(key: String): String? = store.getAsString(key)

        /** A null value removes the entry. */
        fun put(key: String, value: String?) {
            // Writes use no lifetime, so entries stay until they are removed.
            if (value == null) store.remove(key) else store.put(key, value)
        }
    }
}
