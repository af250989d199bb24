/*
 * Fetches the ids of a book's purchased chapters and, on success, records them through ChapterUtil
 * before returning the same RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.model.PurchasedChapterListPage
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.core.ChapterUtil

internal suspend fun ReaderRepository.fetchPurchasedChapters(
    bookId: String
): RequestResult<PurchasedChapterListPage> {
    val response = httpExecute<PurchasedChapterListPage> {
        bookApi.getPurchasedChapter(
            CDHttpRequest.createRequestBody(HashMap<String, Any>().apply {
                this["BookId"] = bookId
            })
        )
    }
    if (response is RequestResult.Success) {
        val value = response.value
        // A null page or an empty id list skips the local write, so ChapterUtil is not called.
        if (value != null && !value.chapterIdList.isNullOrEmpty()) {
            // Each id is wrapped as LocalPurchasedChapterInfo(id, 0, true) and the list is copied
            // into an ArrayList.
            ChapterUtil
                .putChapterInfoList(
                    bookId,
                    ArrayList(value.chapterIdList.map { LocalPurchasedChapterInfo(it, 0, true) })
                )
        }
    }

    // A failed result comes back without any local write.
    return response
}
