/*
 * Suspending network helpers that run on the IO dispatcher. downloadFile streams a response body
 * into a target path. downloadFileSafe wraps it by downloading into a sibling ".downloading" path
 * and moving that file to the final name only once the download has succeeded. httpExecute turns a
 * backend call's response into a RequestResult. The download helpers signal failure by returning
 * false rather than rethrowing, and they report it through SensorsDataHelper when reporting is
 * requested with a non-blank biz type name.
 */
package com.tormelin.ereader.core.business.http

import android.util.Log
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.renameInDir
import com.tormelin.ereader.core.util.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

object ReaderHttpRequest {
    /**
     * 下载单个文件
     * @param downloadUrl 下载资源链接
     * @param savedFilePath 完成下载后保存的文件路径
     * @return true表示下载成功,false表示下载失败
     */
    suspend fun downloadFile(
        downloadUrl: String,
        savedFilePath: String,
        needReport: Boolean = false,
        reportBizTypeName: String = ""
    ) = withContext(Dispatchers.IO) {
        // The target file is created before the request is made, so every failure branch below
        // deletes it again to avoid leaving an empty or partial file behind.
        val saveFile = File(savedFilePath)
        var inputStream: InputStream? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            saveFile.parentFile?.mkdirs()
            // Deleting and then recreating the file guarantees that writing starts from an empty
            // file rather than appending to or overlaying old content.
            if (saveFile.exists()) {
                saveFile.delete()
            }
            saveFile.createNewFile() //新建一个文件
            val commonApiService: CDCommonApiService = CDHttpRequest.getApiService(CDCommonApiService::class.java)
            // A Retrofit Response return type does not throw on non-2xx status codes, so those
            // cases fall through to the else branch below.
            val respBody: Response<ResponseBody> = commonApiService.download(downloadUrl)
            val body = respBody.body()
            if (respBody.isSuccessful && body != null) {
                inputStream = body.byteStream()
                fileOutputStream = FileOutputStream(saveFile)
                body.contentLength()
                // The body is copied through a 1024-byte buffer; a 2500-byte body is written as
                // 1024, 1024 and 452 bytes, after which read returns -1 and the loop ends.
                val data = ByteArray(1024)
                var length = inputStream.read(data)
                while (length != -1) {
                    fileOutputStream.write(data, 0, length)
                    length = inputStream.read(data)
                }
                // This is the value of the if expression, which becomes the result of withContext.
                true
            } else {
                try {
                    saveFile.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reporting needs both needReport and a non-blank name; the response's toString is
                // sent as the message.
                if (needReport && reportBizTypeName.isNotBlank()) {
                    val map = HashMap<String, Any>()
                    map["bizUrl"] = downloadUrl
                    SensorsDataHelper.reportAppClientBiz(
                        reportBizTypeName,
                        respBody.toString(),
                        "",
                        "",
                        "",
                        map
                    )
                }
                false
            }
        } catch (t: Exception) {
            // This catches failures from creating directories or the file, from the network call
            // or from the stream copy; they all yield false, and the stack trace is reported.
            t.printStackTrace()
            try {
                saveFile.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (needReport && reportBizTypeName.isNotBlank()) {
                val map = HashMap<String, Any>()
                map["bizUrl"] = downloadUrl
                SensorsDataHelper.reportAppClientBiz(
                    reportBizTypeName,
                    Log.getStackTraceString(t),
                    "",
                    "",
                    "",
                    map
                )
            }
            false
        } finally {
            // Both streams are closed on every path; either one may still be null if the failure
            // happened before it was opened.
            FileUtil.close(inputStream)
            FileUtil.close(fileOutputStream)
        }
    }

    /**
     * 更安全地下载文件<br/>
     * 先下载到临时文件,下载成功之后再重命名为正式文件名<br/>
     * 正式文件存在不会重新下载(force默认false),force为true时,若下载成功会覆盖正式文件,不成功则直接返回
     * @param downloadUrl 下载资源链接
     * @param savedFilePath 完成下载后保存的文件路径
     * @param force 是强制下载覆盖 true:是
     * @param needReport 是上报下载Log true:是
     * @param reportBizTypeName 上报使用的bizType名称
     * @return true表示下载成功,false表示下载失败
     */
    suspend fun downloadFileSafe(
        downloadUrl: String,
        savedFilePath: String,
        force: Boolean = false,
        needReport: Boolean = false,
        reportBizTypeName: String = ""
    ) = withContext(Dispatchers.IO) {
        var result = false
        // For example, "/x/book.epub" is downloaded first to "/x/book.epub.downloading".
        val saveFile = savedFilePath + ".downloading"
        var tempFile: File? = null
        try {
            val destinationFile = File(savedFilePath)
            // An existing destination returns true without any network call unless force is set.
            if (destinationFile.exists()) {
                if (!force) {
                    return@withContext true
                }
                // With force the old file is kept until the new download succeeds, so a failed
                // forced download leaves the existing file in place.
            }
            // downloadFile does its own failure reporting, so the catch below only sees exceptions
            // from the delete and rename steps.
            val downloaded = downloadFile(downloadUrl, saveFile, needReport, reportBizTypeName)
            tempFile = File(saveFile)
            if (downloaded) {
                // The old file is removed only after the new download has succeeded.
                if (destinationFile.exists()) {
                    destinationFile.delete()
                }
                // renameInDir moves the temporary file to the destination's name.
                tempFile.renameInDir(destinationFile.name)
                result = true
            }
        } catch (t: Exception) {
            if (needReport && reportBizTypeName.isNotBlank()) {
                val map = HashMap<String, Any>()
                map["bizUrl"] = downloadUrl
                SensorsDataHelper.reportAppClientBiz(
                    reportBizTypeName,
                    Log.getStackTraceString(t),
                    "",
                    "",
                    "",
                    map
                )
            }
        } finally {
            // 清理临时文件,删除失败时忽略
            try {
                // tempFile is null if an exception happened before it was assigned; after a
                // successful rename this only removes leftovers from a failed download.
                tempFile?.delete()
            } catch (e: Exception) {
            }
        }
        // The result stays false after a failed download or any exception.
        result
    }

    /**
     * 平台服务后端接口通用执行
     */
    suspend fun <S> httpExecute(requestApiCall: (suspend () -> CDHttpRespData<out S>?)): RequestResult<out S> {
        return withContext(Dispatchers.IO) {
            try {
                val originResponse = requestApiCall()
                if (originResponse == null) {
                    // A null response from the call becomes an error with code -4.
                    RequestResult.Error(CDHttpException(-4))
                } else {
                    // Only status code 10000 counts as success.
                    if (originResponse.statusCode == 10000) {  // 请求成功
                        if (!originResponse.st.isNullOrEmpty()) {
                            // As a side effect, a non-empty st value replaces the shared session
                            // token.
                            CDId.userSession = originResponse.st
                        }
                        RequestResult.Success(
                            originResponse.responseObject,
                            originResponse.description,
                            originResponse.statusCode
                        )
                    } else {  // 请求失败
                        // Any other status becomes an error that carries the backend's code and
                        // description.
                        RequestResult.Error(CDHttpException(originResponse.statusCode, originResponse.description))
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the call are returned as Error instead of propagating.
                RequestResult.Error(e)
            }
        }
    }
}
