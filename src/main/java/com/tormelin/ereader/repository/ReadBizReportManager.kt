/*
 * Sends reading statistics to the server: elapsed reading time, the chapter being read,
 * per-chapter times and book opens. Each method checks its arguments on the calling thread, then
 * launches a coroutine on the shared IO scope and returns at once. The coroutine builds a
 * key-value map, turns it into a request body and calls the lazily created API service. Any
 * exception is printed and dropped, with no retry.
 */
package com.tormelin.ereader.repository

import app.api.ReadingReportApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object ReadBizReportManager {

    val mLoaderScope by lazy {
        CoroutineUtil.ioCoroutineScope("ReadBusReportManager")
    }
    /**
     * Created once on first use; the synchronized lazy lets concurrent coroutines share a single
     * instance.
     */
    private val mApiService: ReadingReportApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(ReadingReportApi::class.java)
    }

    //上报阅读时长 时间单位要秒
    fun reportReadBegin(bookId: String, storeTimestamp: Long) {
        if (bookId.isBlank() || storeTimestamp <= 0) return
        // Elapsed time since the stored start, e.g. a start 90,999 ms ago gives 90,999 here and 90
        // seconds below.
        val diffTimeInMillis = System.currentTimeMillis() - storeTimestamp
        // 超过12小时的时长不上报
        if (diffTimeInMillis > 12 * 60 * 60 * 1000) {
            return
        }
        mLoaderScope.launch {
            try {
                // Integer division truncates, so partial seconds are dropped.
                val seconds = diffTimeInMillis / 1000
                val map = hashMapOf<String, Any>()
                map["BookId"] = bookId
                map["Times"] = seconds
                // The same seconds value is sent under both keys.
                map["Time"] = seconds

                val push = CDHttpRequest.createRequestBody(map)
                val responseBean = mApiService.reportReadingTime(push)
                // A status code of 10000 in the response triggers an automatic login.
                if (responseBean.statusCode == 10000) {
                    UserRepository.getInstance().autoLogin()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //上报阅读记录
    fun reportBookInfo(bookId: String, chapterId: String) {
        if (bookId.isBlank() || chapterId.isBlank()) return
        mLoaderScope.launch {
            try {
                val map = hashMapOf<String, Any>()
                map["BookId"] = bookId
                map["ChapterId"] = chapterId
                val push = CDHttpRequest.createRequestBody(map)
                mApiService.reportReadingRecord(push)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //上报阅读时长 时间单位要秒
    fun reportChapterClickTimes(bookId: String, readChapterIndexAndTimeMap: Map<String, Long>) {
        if (bookId.isBlank()) return
        if (readChapterIndexAndTimeMap.isEmpty()) return
        mLoaderScope.launch {
            try {
                // Both lists are filled in one pass over the map, so the n-th time belongs to the
                // n-th chapter key.
                val chapterStringBuffer = StringBuilder("")
                val chapterTimeStringBuffer = StringBuilder("")
                var time: Long = 0
                // 解析map
                readChapterIndexAndTimeMap.forEach { (k, v) ->
                    chapterStringBuffer.append(k).append(",")
                    val millis = System.currentTimeMillis()
                    // A 13-digit value is read as an epoch-millis start and becomes elapsed
                    // seconds rounded to nearest, e.g. 2,500 ms ago gives (2500+500)/1000 = 3; any
                    // other value is sent unchanged.
                    time = if ("${v}".length == 13) {
                        (millis - v + 500) / 1000
                    } else {
                        v
                    }
                    chapterTimeStringBuffer.append(time).append(",")
                }
                val map = hashMapOf<String, Any>()
                map["BookId"] = bookId
                // Drops the trailing comma, so keys "3" and "7" become "3,7".
                map["ChapterIds"] = chapterStringBuffer.removeSuffix(",").toString()
                map["times"] = chapterTimeStringBuffer.removeSuffix(",").toString()
                val push = CDHttpRequest.createRequestBody(map)
                mApiService.reportReadingChapterList(push)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends only the book id.
     */
    fun reportOpenBook(bookId: String) {
        if (bookId.isBlank()) return
        mLoaderScope.launch {
            try {
                val map = hashMapOf<String, Any>()
                map["BookId"] = bookId
                val push = CDHttpRequest.createRequestBody(map)
                mApiService.reportReadingBook(push)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
