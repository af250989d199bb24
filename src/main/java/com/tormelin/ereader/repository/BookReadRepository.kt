/*
 * Reports reading activity to a server without making callers wait. Each public method returns
 * early on blank or invalid input. Otherwise it launches a coroutine on one shared, lazily created
 * IO scope, builds a request body from a map and calls one method of the lazily created API
 * service. Any exception is printed and swallowed, so callers never see a failure.
 */
package com.tormelin.ereader.repository

import app.api.ReadingReportApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import kotlinx.coroutines.launch

object BookReadRepository {

    private val scope by lazy {
        CoroutineUtil.ioCoroutineScope()
    }

    /**
     * The SYNCHRONIZED lazy builds the API service once, even if several threads touch it first.
     */
    private val api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(ReadingReportApi::class.java)
    }

    /**
     * 上传已读章节
     */
    fun uploadReadedChapters(bookId: String, readedChapterIndexListStr: String) {
        // Returns before launching, so blank arguments never reach the network.
        if (bookId.isBlank() || readedChapterIndexListStr.isBlank())
            return

        // launch returns at once, and the catch below only prints failures.
        scope.launch {
            try {
                CDHttpRequest.createRequestBody(hashMapOf<String, Any>().apply {
                    put("BookId", bookId)
                    put("ChapterIds", readedChapterIndexListStr)
                }).run {
                    api.reportReadingChapterList(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * 同步书籍
     */
    fun syncBook(bookId: String) {
        if (bookId.isBlank())
            return
        scope.launch {
            try {
                CDHttpRequest.createRequestBody(hashMapOf<String, Any>().apply {
                    put("BookId", bookId)
                }).run {
                    api.reportReadingBook(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 补传阅读时长
     */
    fun uploadReadTime(bookId: String, openTime: Long) {
        if (bookId.isBlank() || openTime <= 0L)
            return
        // diff is the elapsed milliseconds since openTime, the opening time the caller passes in.
        val diff = System.currentTimeMillis() - openTime
        // 超过12小时不上报
        if (diff > 60L * 60 * 1000 * 12) {
            return
        }
        scope.launch {
            try {
                // Integer division drops partial seconds, so a diff of 90,500 ms gives sec 90.
                val sec = (diff / 1000)
                CDHttpRequest.createRequestBody(hashMapOf<String, Any>().apply {
                    put("BookId", bookId)
                    // The same seconds value is sent under both keys.
                    put("Times", sec)
                    put("Time", sec)
                }).run {
                    val rsp = api.reportReadingTime(this)
                    // Any other status code leaves the user unrefreshed and raises no error.
                    if (rsp.statusCode == 10000) {
                        SignInRepository.getInstance().refreshUser()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 补传阅读章节
     */
    fun uploadReadChapter(bookId: String, chapterId: String) {
        if (bookId.isBlank() || chapterId.isBlank()) {
            return
        }
        scope.launch {
            try {
                CDHttpRequest.createRequestBody(hashMapOf<String, Any>().apply {
                    put("BookId", bookId)
                    put("ChapterId", chapterId)
                }).run {
                    api.reportReadingRecord(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
