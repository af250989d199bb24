/*
 * Downloads one chapter archive from a URL into download/bookDirName under
 * CDConstants.baseDirPath, extracts its first text entry beside it, and returns the extracted
 * file's path. A null response body, a failed or empty extraction, and other exceptions each
 * become a RequestResult.Error. When extraction fails, the downloaded archive is deleted.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDException
import com.tormelin.ereader.core.business.http.CDCommonApiService
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.FileUtil
import archive.ArchiveExtractor
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Request for downloading chapter resource file.
 *
 * @param bookDirName Book directory name
 * @param chapterFileName Chapter file name (without extension)
 * @param url Download URL
 */
internal class DownloadChapterRequest(
    private val bookDirName: String,
    private val chapterFileName: String,
    private val url: String
) {
    suspend fun execute(): RequestResult<String> {
        var inputStream: InputStream? = null
        var fileOutputStream: OutputStream? = null
        try {
            val filePath = File(
                CDConstants.baseDirPath + "/download/" + bookDirName
                        + File.separator + chapterFileName + ".zip"
            ).absolutePath
            val file = File(filePath)
            // A previous download of this chapter is removed so the new archive starts from an
            // empty file.
            if (file.exists()) {
                file.delete()
            }
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            file.createNewFile()
            val downloadApi = CDHttpRequest.getApiService(CDCommonApiService::class.java)
            val responseBody: ResponseBody = downloadApi.download(url).body()
                ?: return RequestResult.Error(CDException(1001, "Download response body is null"))

            val body = responseBody
            inputStream = body.byteStream()
            fileOutputStream = FileOutputStream(file)
            body.contentLength()
            val buffer = ByteArray(1024)
            // Copies the body in 1 KB chunks until read returns -1 at end of stream.
            var length = inputStream!!.read(buffer)
            while (length != -1) {
                fileOutputStream!!.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }

            var unzipPath: String? = null
            if (!filePath.endsWith(".zip")) {
                unzipPath = filePath
            } else {
                try {
                    val apkSource = ArchiveExtractor(filePath)
                    // Only the first entry from listTextEntries is used; an empty list throws
                    // here, is caught below and leaves unzipPath null.
                    val fileName = apkSource.listTextEntries().get(0)
                    // The output keeps the entry's extension but takes the chapter name, e.g.
                    // entry "b.txt" with chapterFileName "12" gives "12.txt"; an entry without a
                    // dot makes substring(-1) throw.
                    val extraName: String = fileName.substring(fileName.lastIndexOf("."))
                    val targetName = chapterFileName + extraName
                    val targetPath = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator + targetName
                    // GIF entries are extracted next to the archive under its own name
                    unzipPath = apkSource.extractEntry(
                        if (targetPath.endsWith(".gif")) filePath.replace(".zip", ".gif") else targetPath,
                        true
                    )
                } catch (e: Exception) {
                    // Extraction errors are only logged, so the null unzipPath leads to error 1002
                    // below.
                    e.printStackTrace()
                }
            }

            if (unzipPath.isNullOrEmpty()) {
                File(filePath).delete()
                return RequestResult.Error(CDException(1002, "Download chapter failed"))
            }
            return RequestResult.Success(unzipPath)
        } catch (e: Exception) {
            e.printStackTrace()
            return RequestResult.Error(e)
        } finally {
            // Runs on every exit, including the early error returns, so both streams are closed.
            FileUtil.close(inputStream)
            FileUtil.close(fileOutputStream)
        }
    }
}
