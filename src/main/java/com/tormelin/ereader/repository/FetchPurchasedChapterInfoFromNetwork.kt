/*
 * Turns the server's purchased-chapter response into one flat list of LocalPurchasedChapterInfo.
 * Bought chapter ids and ad-unlocked chapters are merged, and expired ad chapters lose their
 * downloaded text file. The list is saved through ChapterUtil before it is returned inside the
 * mapped RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.core.ChapterUtil
import java.io.File

/**
 * 根据书籍id 同步购买记录。
 *
 * 成功则保存到本地。
 */
suspend fun BookRepository.fetchPurchasedChapterInfoFromNetwork(bookId: String): RequestResult<ArrayList<LocalPurchasedChapterInfo>> {
    val params = java.util.HashMap<String, Any>().apply {
        put("BookId", bookId)
    }
    return ReaderHttpRequest.httpExecute {
        mBookApiService.getPurchasedChapter(CDHttpRequest.createRequestBody(params))
    }.map {
        val dataList = ArrayList<LocalPurchasedChapterInfo>()
        // With a null payload, both the merge and the local save are skipped, and the result holds
        // an empty list.
        if (it != null) {
            it.chapterIdList?.takeIf { it.isNotEmpty() }?.forEach {
                // Bought chapters get 0 as the second argument and are always marked valid.
                dataList.add(LocalPurchasedChapterInfo(it, 0, true))
            }
            it.adChapterList?.takeIf { it.isNotEmpty() }?.forEach {
                // Ad chapters get 1. An expired one still appears in the list, but is marked
                // invalid.
                dataList.add(LocalPurchasedChapterInfo(it.chapterId, 1, !it.beExpired()))
                if (it.beExpired()) {
                    // 失效的时候清理本地章节文件。
                    try {
                        // The file sits at baseDirPath/download/<bookId>/<chapterId>.txt. Any
                        // exception while deleting it is swallowed, so the list is still saved.
                        val path = CDConstants.baseDirPath + "/download" + "/" + bookId + "/" + it.chapterId + ".txt"
                        if (path.isNotBlank()) {
                            val file = File(path)
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // 本地保存一份购买的记录。
            ChapterUtil.putChapterInfoList(bookId, dataList)
        }

        dataList
    }
}
