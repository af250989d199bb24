/*
 * Downloads a chapter's zip archive on the IO dispatcher, saves it under a per-book download
 * folder and unzips it through ChapterUtil, returning the unzipped path as Success. Failures come
 * back as Error: code 1001 when the response is unsuccessful or has no body, code 1002 when
 * unzipping yields no path, or otherwise the caught exception itself. The missing-body case and
 * every non-cancellation exception are reported to SensorsDataHelper along with the book id,
 * chapter id and url.
 */
package com.tormelin.ereader.repository

import android.util.Log

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDException
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.CDCommonApiService
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.FileUtil
import com.tormelin.ereader.readerengine.core.ChapterUtil

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.HashMap
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 说明：下载章节文件
 */
suspend fun BookRepository.downloadChapterFile(
    bookId: String,
    chapterId: String,
    url: String
): RequestResult<String> {
    return withContext(Dispatchers.IO) {

        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            // For example, bookId "b1" and chapterId "c9" give <baseDirPath>/download/b1/c9.zip.
            val zipPath =
                CDConstants.baseDirPath + "/download" + "/" + bookId + "/" + chapterId + ".zip"
            val f = File(zipPath)
            // Any older archive at this path is deleted and recreated, so the copy below writes
            // into an empty file.
            if (f.exists()) {
                f.delete()
            }
            if (!f.parentFile.exists()) {
                f.parentFile.mkdirs()
            }
            f.createNewFile()

            val response = CDHttpRequest.getApiService(
                CDCommonApiService::class.java
            ).download(url)
            val responseBody = response.body()
            // An unsuccessful status is handled exactly like a missing body, so both produce error
            // 1001.
            if (!response.isSuccessful || responseBody == null) {
                SensorsDataHelper.reportAppClientBiz(
                    "ChapterDownloadError",
                    "Download response body is null",
                    "",
                    "",
                    "下载的返回的实体为空",
                    HashMap<String, Any>().also {
                        it["bizBookId"] = bookId
                        it["bizChapterId"] = chapterId
                        it["bizDownloadUrl"] = url
                    }
                )
                return@withContext RequestResult.Error(CDException(1001, "Download response body is null"))
            }

            inputStream = responseBody.byteStream()
            outputStream = FileOutputStream(f)
            responseBody.contentLength()
            val buff = ByteArray(1024)
            var len: Int
            // The loop copies 1024 bytes at a time until read returns -1 at end of stream, and len
            // holds the count actually read, so a short final chunk writes only those bytes.
            while (inputStream.read(buff).also { len = it } != -1) {
                outputStream.write(buff, 0, len)
            }

            try {
                outputStream.flush()
            } catch (e: Exception) {
            }

            // Closed here before unzipping; closed again in finally
            FileUtil.close(inputStream)
            FileUtil.close(outputStream)

            // 解压
            val resultPath =
                ChapterUtil.unzipDownloadedFile(zipPath, chapterId, bookId, url)
            // A null or empty path from the unzip step counts as failure, so the archive is
            // deleted and error 1002 is returned.
            if (resultPath.isNullOrEmpty()) {
                File(zipPath).delete()
                return@withContext RequestResult.Error(CDException(1002, "Download chapter failed"))
            }
            return@withContext RequestResult.Success(resultPath)
        } catch (e: Exception) {
            // Cancellation is not reported, but like any other exception it is still returned as
            // an Error value.
            if (e !is CancellationException) {
                SensorsDataHelper.reportAppClientBiz(
                    "ChapterDownloadError",
                    Log.getStackTraceString(e),
                    "",
                    "",
                    "下载异常",
                    HashMap<String, Any>().also {
                        it["bizBookId"] = bookId
                        it["bizChapterId"] = chapterId
                        it["bizDownloadUrl"] = url
                    }
                )
            }
            e.printStackTrace()
            return@withContext RequestResult.Error(e)
        } finally {
            FileUtil.close(inputStream)
            FileUtil.close(outputStream)
        }
    }
}
