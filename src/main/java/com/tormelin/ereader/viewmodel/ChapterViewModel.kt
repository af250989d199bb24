/*
 * Pages through one book's chapters, PAGE_SIZE at a time, keeping the selected chapter, the
 * current page and the page count. selectChapter sets the selection, loadChapters loads the page
 * holding it, and later paging stays within 1..pageNum as reported by the last loaded page. Owned
 * chapters come from a separate request and are read again after a purchase or a refresh. chapters
 * posts the list shown, and chapterListChanged tells the list to redraw after the file checks.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.architecture.SingleLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.Pagination
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.BookRepository

/**
 * Chapter list of one book, a page of PAGE_SIZE chapters at a time (pages counted from 1), with
 * the chapters the user owns, jumping to a chapter in the reader and buying one chapter.
 */
class ChapterViewModel(
    private val bookId: String,
    private val bookName: String,
    private val bookAuthor: String,
    private val coverUrl: String
) : BaseViewModel() {
    companion object {
        const val PAGE_SIZE = 50
    }

    private val bookRepository = BookRepository()

    /** Index of the selected chapter in the whole book, and its row in the page that holds it. */
    var chapterPosition = 0
        private set
    var selectedPosition = 0
        private set

    /**
     * Both come from the last loaded page's pagination. Before any load they are 0, so
     * previousPage, nextPage and jumpToPage do nothing.
     */
    private var pageIndex = 0
    private var pageNum = 0

    val loadingState: MutableLiveData<Result2<ChapterListPage>> = MutableLiveData()
    val pagination: MutableLiveData<Pagination> = MutableLiveData()
    val chapters: MutableLiveData<ArrayList<Chapter>> = MutableLiveData()
    val purchasedChapters: MutableLiveData<ArrayList<LocalPurchasedChapterInfo>> = MutableLiveData()
    val readIntention: SingleLiveData<ReadIntentionData> = SingleLiveData()
    val purchaseResult: SingleLiveData<Result2<Any>> = SingleLiveData()
    val chapterListChanged: MutableLiveData<Boolean> = MutableLiveData()

    fun selectChapter(index: Int) {
        // Negative indexes clamp to 0. Example: index 130 gives chapterPosition 130 and
        // selectedPosition 30, which is its row on page 3.
        chapterPosition = maxOf(index, 0)
        selectedPosition = chapterPosition % PAGE_SIZE
    }

    /** Loads which chapters the user owns (bought, or opened by an ad that has not expired). */
    fun loadBookInfo() {
        launchOnIO {
            val params = hashMapOf<String, Any>("BookId" to bookId)
            val result = ReaderHttpRequest.httpExecute {
                bookRepository.getBookApiService().getPurchasedChapter(CDHttpRequest.createRequestBody(params))
            }
            if (result is RequestResult.Success) {
                val list = ArrayList<LocalPurchasedChapterInfo>()
                // The flag is true for every bought chapter. For ad chapters it is true only while
                // beExpired() is false.
                result.value?.chapterIdList?.forEach { list.add(LocalPurchasedChapterInfo(it, LocalPurchasedChapterInfo.TYPE_NORMAL, true)) }
                result.value?.adChapterList?.forEach {
                    list.add(LocalPurchasedChapterInfo(it.chapterId, LocalPurchasedChapterInfo.TYPE_WATCH_AD, !it.beExpired()))
                }
                purchasedChapters.postValue(list)
            }
        }
    }

    /** Loads the page that holds the selected chapter. */
    fun loadChapters() {
        // Page numbers start at 1, so chapter 130 is on page 130 / 50 + 1 = 3.
        loadPage(chapterPosition / PAGE_SIZE + 1)
    }

    /** Re-checks which chapters are downloaded and which are owned, e.g. after reading or buying. */
    fun refresh() {
        // With no page loaded yet, nothing is re-checked, and owned chapters are not reloaded
        // either.
        val list = chapters.value ?: return
        launchOnIO {
            // The chapters already posted are checked in place and the same list is kept, so only
            // chapterListChanged is posted.
            list.forEach { it.checkFileExist(bookId) }
            chapterListChanged.postValue(true)
        }
        loadBookInfo()
    }

    fun previousPage() {
        if (pageIndex > 1) loadPage(pageIndex - 1)
    }

    fun nextPage() {
        if (pageIndex < pageNum) loadPage(pageIndex + 1)
    }

    fun jumpToPage(page: Int) {
        if (page in 1..pageNum) loadPage(page)
    }

    fun jumpToChapter(index: Int) {
        selectChapter(index)
        // The reader opens the chosen chapter at its first page.
        readIntention.postValue(ReadIntentionData(bookId, bookName, index, 0))
    }

    /** Buys the chapter of fullBook; too few coins (10011) comes back as a failure with the server's code. */
    fun buyChapter(fullBook: FullBook) {
        launchOnIO {
            // A blank bookId on fullBook falls back to this view model's book.
            val result = bookRepository.buyOneChapter(fullBook.bookId.ifBlank { bookId }, fullBook.chapter.id)
            // Only status 10000 counts as bought. Any other code on a success, such as 10011,
            // becomes a CDHttpException carrying that code and the description.
            if (result is RequestResult.Success && result.statusCode == 10000) {
                purchaseResult.postValue(Result2.Success(fullBook, result.description))
                loadBookInfo()
            } else if (result is RequestResult.Success) {
                purchaseResult.postValue(Result2.Failure(CDHttpException(result.statusCode, result.description)))
            } else {
                purchaseResult.postValue(Result2.Failure((result as RequestResult.Error).exception))
            }
        }
    }

    private fun loadPage(page: Int) {
        // Uses value rather than postValue so the loading state shows at once; this needs the main
        // thread.
        loadingState.value = Result2.Empty()
        launchOnIO {
            when (val result = bookRepository.fetchChapterListPageFromNetwork(bookId, page, PAGE_SIZE)) {
                is RequestResult.Success -> {
                    // A null page is treated as an empty one.
                    val listPage = result.value ?: ChapterListPage()
                    listPage.chapterList.forEach { it.checkFileExist(bookId) }
                    // The server's pageIndex and pageNum, not the page that was requested, bound
                    // later paging.
                    pageIndex = listPage.pagination.pageIndex
                    pageNum = listPage.pagination.pageNum
                    loadingState.postValue(Result2.Success(listPage))
                    pagination.postValue(listPage.pagination)
                    chapters.postValue(listPage.chapterList)
                }
                is RequestResult.Error -> loadingState.postValue(Result2.Failure(result.exception))
            }
        }
    }
}
