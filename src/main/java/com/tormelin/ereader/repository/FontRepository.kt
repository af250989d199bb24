/*
 * Fetches the reader's font list and default deep-link info through a lazily created config API,
 * and downloads a font file to local storage. The two fetch methods pass their calls to
 * httpExecute, which wraps the response in a RequestResult. downloadFont handles the file and
 * streams itself on the IO dispatcher. It returns the saved path on success or an error on
 * failure.
 */
package com.tormelin.ereader.repository

import app.api.ConfigApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDException
import com.tormelin.ereader.core.business.http.CDCommonApiService
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.core.util.FileUtil
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.util.FontUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FontRepository : ReaderRepositoryBase() {
    /**
     * SYNCHRONIZED creates the service only once on first use, even when several coroutines reach
     * it at the same time.
     */
    private val apiServiceLazy: Lazy<ConfigApi> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(
            ConfigApi::class.java
        )
    }

    private val apiService get() = apiServiceLazy.value

    /**
     * 获取字体信息列表
     * @return RequestResult
     */
    suspend fun getFontList(): RequestResult<FontResultPage> = httpExecute {
        apiService.getFontList(CDHttpRequest.createRequestBody())
    }

    /**
     * Any existing file at the target path is deleted before downloading, so a failed download
     * leaves no file behind rather than the previous one.
     */
    suspend fun downloadFont(url: String, typeFaceName: String): RequestResult<String> {
        return withContext(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            val path = FontUtils.FontFileUtil.getFontFilePath(typeFaceName)
            val file = File(path)
            try {
                if (file.exists()) file.delete()
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }
                file.createNewFile()
                val responseBody = CDHttpRequest.getApiService(
                    CDCommonApiService::class.java
                ).download(url).body()?.apply {
                    // The streams are stored in the outer vars so that the finally block can close
                    // them on every exit path.
                    inputStream = byteStream()
                    outputStream = FileOutputStream(file)
                    source()
                }
                inputStream?.apply {
                    outputStream?.apply {
                        // Copies the body in 1024-byte chunks until read returns -1 at the end of
                        // the stream.
                        val data = ByteArray(1024)
                        var count = inputStream!!.read(data)
                        while (count != -1) {
                            write(data, 0, count)
                            count = inputStream!!.read(data)
                        }
                    }
                } ?: kotlin.run {
                    // No response body: drop the empty file created above
                    if (file.exists()) file.delete()
                    // Returns from withContext directly and skips the Success result below; the
                    // finally block still runs.
                    return@withContext RequestResult.Error(
                        CDException(
                            1001,
                            "Download response body is null"
                        )
                    )
                }
                RequestResult.Success(path)
            } catch (e: Exception) {
                e.printStackTrace()
                // The cleanup delete has its own try, so a failure there cannot replace the
                // original exception e in the returned Error.
                try {
                    if (file.exists()) file.delete()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                RequestResult.Error(e)
            } finally {
                FileUtil.close(inputStream)
                FileUtil.close(outputStream)
            }
        }
    }

    /**
     * 获取默认的Deeplink信息
     * @return RequestResult
     */
    suspend fun getDefaultDeepLinkInfo(): RequestResult<DefaultDeepLinkInfo> = httpExecute {
        apiService.getDefaultDeepLink(CDHttpRequest.createRequestBody())
    }
}
