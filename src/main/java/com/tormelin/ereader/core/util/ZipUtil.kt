package com.tormelin.ereader.core.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtil {

    /**
     * Extracts every entry of the zip at zipFilePath under outPathString, creating folders as
     * needed; an entry that would land outside the folder fails the whole call.
     */
    @Throws(IOException::class)
    fun UnZipFolder(zipFilePath: String, outPathString: String) {
        val outDir = File(outPathString)
        outDir.mkdirs()
        val outDirPath = outDir.canonicalPath + File.separator
        ZipInputStream(File(zipFilePath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(outDir, entry.name)
                if (!target.canonicalPath.startsWith(outDirPath)) {
                    throw IOException("Zip entry outside target folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
