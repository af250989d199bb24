/*
 * Maps each key to a URL-encoded file name and stores a deadline line followed by the value; reads
 * parse that line and drop stale entries. Instances are shared per folder, and every file access
 * holds the instance lock, so reads and writes through one instance never interleave.
 */
package com.tormelin.ereader.core.cache

import android.content.Context
import java.io.File
import java.net.URLEncoder

/**
 * String cache kept as one file per key in a folder. An entry put with a lifetime reads as absent
 * (and is deleted) once that many seconds have passed; other entries never expire.
 * The first line of each file holds the expiry time in milliseconds, 0 for none.
 */
class ALocalCache private constructor(private val cacheDir: File) {

    companion object {
        private val instances = HashMap<String, ALocalCache>()

        /** The cache in the folder cacheName under the app's cache directory. */
        @JvmStatic
        fun get(context: Context, cacheName: String): ALocalCache = get(File(context.cacheDir, cacheName))

        /** One instance per folder; the folder is created when missing. */
        @JvmStatic
        @Synchronized
        fun get(cacheDir: File): ALocalCache {
            cacheDir.mkdirs()
            return instances.getOrPut(cacheDir.absolutePath) { ALocalCache(cacheDir) }
        }
    }

    fun put(key: String, value: String) {
        write(key, value, 0L)
    }

    /** @param saveTime lifetime in seconds */
    fun put(key: String, value: String, saveTime: Int) {
        // The 1000L makes the product a Long, e.g. 60 s at now 1,000,000 ms stores 1,060,000. A
        // saveTime of 0 still stores now, so the entry expires a millisecond later, unlike put
        // without a lifetime.
        write(key, value, System.currentTimeMillis() + saveTime * 1000L)
    }

    @Synchronized
    fun getAsString(key: String): String? {
        val file = fileOf(key)
        if (!file.exists()) return null
        val text = try {
            file.readText()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        val lineEnd = text.indexOf('\n')
        // A file without the deadline line reads as absent and is left in place.
        if (lineEnd < 0) return null
        val deadline = text.substring(0, lineEnd).toLongOrNull() ?: return null
        if (deadline != 0L && System.currentTimeMillis() > deadline) {
            file.delete()
            return null
        }
        // Only the first newline splits the text, so values may themselves contain newlines.
        return text.substring(lineEnd + 1)
    }

    @Synchronized
    fun remove(key: String): Boolean = fileOf(key).delete()

    @Synchronized
    fun clear() {
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    @Synchronized
    private fun write(key: String, value: String, deadline: Long) {
        cacheDir.mkdirs()
        fileOf(key).writeText("$deadline\n$value")
    }

    /**
     * e.g. key "a/b" becomes file "a%2Fb", so any key stays one flat file.
     */
    private fun fileOf(key: String) = File(cacheDir, URLEncoder.encode(key, "UTF-8"))
}
