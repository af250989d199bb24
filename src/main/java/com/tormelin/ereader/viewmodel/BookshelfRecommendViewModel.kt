/*
 * Backs a bookshelf recommendation screen. It exposes the shared bookshelf list, fetches and
 * caches chapter text for recommended books, reports whether a book is on the shelf or has a read
 * record, and adds books to the shelf. Each long-running action runs inside launchOnIO and reports
 * back only by posting to a LiveData field, so callers observe those fields instead of reading
 * return values. Chapter downloads share the pendingBookIds list, guarded by the view model's own
 * lock, so a second call for the same id skips the download while the first holds its flag.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.architecture.SingleLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.LocalEndBookRecommendChapterParseResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.BookshelfRepository
import java.io.File

class BookshelfRecommendViewModel : BaseViewModel() {
    /**
     * Ids whose chapter download is in progress. The two methods below read and change it only
     * inside synchronized(this).
     */
    val pendingBookIds = arrayListOf<String>()
    val bookshelfBooks: LiveData<ArrayList<BookshelfBook>> =
        BookshelfRepository.getInstance().bookshelfBooksLiveData

    /**
     * Posted only when addBook returns RequestResult.Success; nothing is posted on any other
     * result.
     */
    val addToBookshelfSuccessObservable: MutableLiveData<String> by lazy { MutableLiveData() }//书籍id

    val startReadObservable: MutableLiveData<ReadIntentionData> by lazy { MutableLiveData() }
    /**
     * 移除下载的标志
     */
    fun removePendingBookId(bookId: String) {
        synchronized(this) {
            pendingBookIds.remove(bookId)
        }
    }

    /**
     * 尝试获取下载的标志
     * @return  true，获取到标志，可以下载；false，有下载标志，不可下载
     */
    fun tryAddPendingBookId(bookId: String): Boolean {
        // The check and the add happen under one lock, so two threads cannot both see the id
        // absent and both return true.
        synchronized(this) {
            if (!pendingBookIds.contains(bookId)) {
                pendingBookIds.add(bookId)
                return true
            }
            return false
        }
    }

    fun getChapterContent(bookId: String, downloadUrl: String) {
        launchOnIO {
            // Missing input still posts a result with empty content, so observers get an answer
            // for every request.
            if (bookId.isNullOrBlank() || downloadUrl.isNullOrBlank()) {
                parseChapterContentObservable.postValue(
                    LocalEndBookRecommendChapterParseResult(
                        bookId,
                        ""
                    )
                )
                return@launchOnIO
            }
            val bookFilePath =
                CDConstants.baseDirPath +
                        "/download" +
                        "/endBookRecommendDownload"
            // The cache name is the md5 of the URL when that is non-blank, else the raw book id;
            // for example, a blank md5 result with bookId 42 gives 42.txt and 42.zip.
            var str = bookId
            val bookDownUrlMD5 = CipherUtil.md5(downloadUrl)
            if (!bookDownUrlMD5.isNullOrBlank()) {
                str = bookDownUrlMD5
            }
            val fileName = "${str}.txt"
            val localBookFile = File(bookFilePath, fileName)
            // An existing .txt is reused without any network call.
            if (!localBookFile.exists()) {
                val zipFilePath = "$bookFilePath/${str}.zip"
                try {
                    // When another call already holds this id, the download is skipped and the
                    // code falls through to read whatever file already exists.
                    if (tryAddPendingBookId(bookId)) {
                        //防止同一本书，多次下载内容
                        //下载
                        try {
                            if (ReaderHttpRequest.downloadFileSafe(downloadUrl, zipFilePath, false)) {
                                // Only the zip is deleted here, and only on a blank extraction
                                // result. Whether the .txt now exists is checked afresh below.
                                val extractedContent = ChapterUtil.extractGifFromZip(zipFilePath, str)
                                if (extractedContent.isNullOrBlank()) {
                                    File(zipFilePath).delete()
                                }
                            }
                        } catch (e: Exception) {
                            //异常时清理下载的文件
                            runCatching { File(zipFilePath).delete() }
                        }
                    }
                } finally {
                    removePendingBookId(bookId)
                }
            }
            // Content stays empty when the .txt is still absent, for example after a failed or
            // skipped download.
            var content = ""
            if (localBookFile.exists()) {
                content = ChapterUtil.readFileText(localBookFile.absolutePath)
            }
            parseChapterContentObservable.postValue(
                LocalEndBookRecommendChapterParseResult(
                    bookId,
                    content
                )
            )
        }
    }

    val localBookStatusObservable: MutableLiveData<LocalBookStatus> by lazy { MutableLiveData() }

    fun checkLocalBookStatus(bookId: String){
        launchOnIO {
            // The read record and the on-shelf status come from two separate lookups and are
            // posted together as one LocalBookStatus.
            val readRecord = BookDataManager.getReadRecord(bookId)
            val exists = BookDataManager.isBookOnShelf(bookId)
            localBookStatusObservable.postValue(
                LocalBookStatus(
                    bookId,
                    exists,
                    readRecord != null
                )
            )
        }
    }
    fun addToBookshelf(bookId: String, chapterIdFromServer:String) {
        launchOnIO {
            // The add goes through the same repository instance that bookshelfBooks reads from.
            val res = BookshelfRepository.getInstance().addBook(bookId, chapterIdFromServer)
            if (res is RequestResult.Success) {
                addToBookshelfSuccessObservable.postValue(bookId)
            } else if (res is RequestResult.Error) {
            }
        }
    }

    /**
     * Carries each chapter result posted from the background block; empty content means no text
     * was found for that book.
     */
    val parseChapterContentObservable: SingleLiveData<LocalEndBookRecommendChapterParseResult> by lazy { SingleLiveData() }
}
