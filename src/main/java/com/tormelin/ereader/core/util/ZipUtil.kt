/*
 * Unpacks a zip archive into a folder by streaming its entries one at a time. It creates
 * directories as needed and refuses any entry whose resolved path leaves that folder.
 */
package com.tormelin.ereader.core.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtil {

    /**
     * Extracts every entry of the zip file into the output folder, keeping the entries' relative
     * paths. Throws on a read or write error.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun UnZipFolder(zipFileString: String, outPathString: String) {
        val outDir = File(outPathString)
        ZipInputStream(File(zipFileString).inputStream().buffered()).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                val target = File(outDir, entry.name)
                val outCanon = outDir.canonicalPath
                // Canonical paths resolve ".." first. With output /data/out, entry "../x" resolves
                // to /data/x and throws, and entries already written stay in place. The added
                // separator stops /data/out2 from passing as inside.
                if (target.canonicalPath != outCanon && !target.canonicalPath.startsWith(outCanon + File.separator)) {
                    throw IOException("Zip entry is outside the output folder: " + entry.name)
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    // copyTo reads only up to the end of the current entry, and an existing file
                    // is overwritten.
                    FileOutputStream(target).use { zis.copyTo(it) }
                }
                entry = zis.nextEntry
            }
        }
    }
}
