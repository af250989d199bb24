/*
 * Holds the reader's state for one book. loadChapterList fetches every chapter page into one
 * ReadPageBookInfo, which later preview and lookup calls read, and every purchase path reloads
 * that list on success so the lock states follow. Results go out through private MutableLiveData
 * exposed by read-only getter functions. payChapter must come before purchaseBulk, because it
 * stores the chapter the bulk buy starts from. The book name in the chapter list stays empty
 * unless loadBookDetail has posted first.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.http.CDHttpException
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.ActivitiesRepository

/**
 * The reader's view model: book info and chapter list for the page controller, chapter previews,
 * buying (one chapter, bulk, auto-buy) and the reading push task.
 */
class ReadBookViewModel(private var bookId: String = "") : BaseViewModel() {
    private val bookRepository = BookRepository()
    private val activitiesRepository = ActivitiesRepository()

    private var from: String = ""
    private var fromExtParam: String = ""
    /**
     * Set only when a full chapter-list load succeeds. loadChapterPreview reads it to skip free
     * chapters and to attach previews.
     */
    private var readPageBookInfo: ReadPageBookInfo? = null
    /**
     * Kept from the last successful end-of-book fetch; a failed fetch leaves the previous value.
     */
    private var endBookPage: EndBookRecommendPage? = null
    /**
     * The chapter the last payChapter was for. purchaseBulk buys from it, and before any
     * payChapter it is empty.
     */
    private var bulkBuyChapterId: String = ""

    private val bookBasicInfo = MutableLiveData<BookBasicInfo?>()
    private val chapterContent = MutableLiveData<Unit>()
    private val chapterList = MutableLiveData<Result2<ReadPageBookInfo>>()
    private val buyChapterResult = MutableLiveData<Result2<*>>()
    private val autoBuyState = MutableLiveData<Result2<*>>()
    private val addToShelfResult = MutableLiveData<Result2<Any?>>()
    private val watchAdResult = MutableLiveData<Result2<*>>()
    private val loadError = MutableLiveData<Result2<*>>()
    private val readingPushTask = MutableLiveData<ReadingPushTask?>()
    private val refreshEvent = MutableLiveData<Unit>()
    private val chapterDiscountInfo = MutableLiveData<Result2<BulkBuyConfirmPage?>>()

    fun bookBasicInfoData(): LiveData<BookBasicInfo?> = bookBasicInfo
    fun chapterContentData(): LiveData<Unit> = chapterContent
    fun chapterListData(): LiveData<Result2<ReadPageBookInfo>> = chapterList
    fun buyChapterResultData(): LiveData<Result2<*>> = buyChapterResult
    fun autoBuyStateData(): LiveData<Result2<*>> = autoBuyState
    fun addToShelfResultData(): LiveData<Result2<Any?>> = addToShelfResult
    fun watchAdResultData(): LiveData<Result2<*>> = watchAdResult
    fun loadErrorData(): LiveData<Result2<*>> = loadError
    fun readingPushTaskData(): LiveData<ReadingPushTask?> = readingPushTask
    fun refreshEventData(): LiveData<Unit> = refreshEvent
    fun chapterDiscountInfoData(): LiveData<Result2<BulkBuyConfirmPage?>> = chapterDiscountInfo

    /** Fills the shelf cache, so the reader's on-shelf checks see the user's books. */
    fun start() {
        launchOnIO { BookDataManager.loadBookshelf() }
    }

    /**
     * Overwritten on each call; null origins become empty strings.
     */
    fun setReadParams(bookId: String, from: String?, fromExtParam: String?) {
        this.bookId = bookId
        this.from = from ?: ""
        this.fromExtParam = fromExtParam ?: ""
    }

    fun getEndBookPage(): EndBookRecommendPage? = endBookPage

    fun loadBookDetail(bookId: String, chapterIndex: Int, loadPushTask: Boolean) {
        launchOnIO {
            // Basic info and the end-of-book page are fetched one after the other in one
            // coroutine. The push task loads in a separate coroutine, so it does not wait for
            // them.
            val result = bookRepository.fetchBookBasicInfoFromNetwork(bookId)
            // A failed fetch posts null, so observers can tell the info is missing.
            bookBasicInfo.postValue(if (result is RequestResult.Success) result.value else null)
            val end = bookRepository.getEndBookRecommend(bookId)
            if (end is RequestResult.Success) endBookPage = end.value
        }
        if (loadPushTask) loadBuyInfo(bookId, chapterIndex)
    }

    /** The reading push task offered at this chapter. */
    fun loadBuyInfo(bookId: String, chapterIndex: Int) {
        launchOnIO {
            val result = activitiesRepository.getReadingPushTask(bookId, chapterIndex)
            // A failed fetch posts nothing, and the last task stays.
            if (result is RequestResult.Success) readingPushTask.postValue(result.value)
        }
    }

    /** The whole chapter list, page by page, as the page controller's book info. */
    fun loadChapterList(bookId: String) {
        launchOnIO {
            // Pages are fetched from 1 until the last page by the server's pageNum, or until a
            // page comes back empty.
            var pageIndex = 1
            var info: ReadPageBookInfo? = null
            while (true) {
                val result = bookRepository.fetchChapterListPageFromNetwork(bookId, pageIndex, CHAPTER_PAGE_SIZE)
                if (result !is RequestResult.Success) {
                    // One failed page fails the whole load. The pages fetched so far are dropped,
                    // and readPageBookInfo keeps its previous value.
                    chapterList.postValue(Result2.Failure((result as RequestResult.Error).exception))
                    return@launchOnIO
                }
                val page = result.value
                // The book-level info is built from the first page only; later pages just add
                // chapters.
                val bookInfo = info ?: ReadPageBookInfo.generate(
                    bookId, bookBasicInfo.value?.bookName ?: "", page.normalBaseUrl, page.vipBaseUrl,
                    page.pagination.recordNum, page.isFull, page.fullPrice, page.footerAdList,
                    page.showAdEveryPaidChapterNum, page.paidChapterEndAdList, page.showAdEveryFreeChapterNum,
                    page.freeChapterEndAdList, page.chapterEndRemoveAdInfo, page.pageInsertAdConfig,
                    page.menuRemoveAdInfo, page.footerRemoveAdInfo, page.watchAdTaskActivityInfo
                )
                info = bookInfo
                // Chapters are numbered across pages. With 250 chapters in pages of 100, page 2's
                // chapters get indexes 100 to 199 and page 3's get 200 to 249.
                val offset = bookInfo.readPageChapterInfoList.size
                page.chapterList.forEachIndexed { i, chapter ->
                    bookInfo.readPageChapterInfoList.add(ReadPageChapterInfo(bookId, offset + i, chapter))
                }
                if (pageIndex >= page.pagination.pageNum || page.chapterList.isEmpty()) break
                pageIndex++
            }
            // Assigned before posting, so an observer of chapterListData finds readPageBookInfo
            // already set.
            readPageBookInfo = info
            chapterList.postValue(Result2.Success(info))
        }
    }

    /**
     * These entry points all reload the whole chapter list; their chapter arguments do not narrow
     * it.
     */
    fun loadBookInfo(bookId: String) = loadChapterList(bookId)

    fun refreshBook(bookId: String) = loadChapterList(bookId)

    fun reloadChapter(bookId: String, chapterIndex: Int) = loadChapterList(bookId)

    fun loadChapter(bookId: String, chapterIndex: Int, needIndices: Boolean = true) = loadChapterList(bookId)

    /** The pay hint's unlock: buys the chapter with coins. */
    fun loadChapter(bookId: String, chapterId: String) = unlockChapter(bookId, chapterId, false, false)

    /** The pay hint's unlock for a new user's continued reading. */
    fun loadChapterContent(bookId: String, chapterId: String) = unlockChapter(bookId, chapterId, true, false)

    /** The pay hint's unlock with a coupon. */
    fun loadBuyingChapterInfo(bookId: String, chapterId: String) = unlockChapter(bookId, chapterId, false, true)

    /**
     * The three unlock paths differ only in the newbie-continue and coupon flags passed to
     * buyOneChapter.
     */
    private fun unlockChapter(bookId: String, chapterId: String, isNewbieContinue: Boolean, useCoupon: Boolean) {
        launchOnIO {
            val result = bookRepository.buyOneChapter(bookId, chapterId, isNewbieContinue, useCoupon)
            buyChapterResult.postValue(
                when (result) {
                    // 10011 (too few coins) comes back as a success carrying its code: no purchase happened
                    is RequestResult.Success -> if (result.statusCode == 10011) Result2.Failure<Any>(CDHttpException(10011, result.description))
                        else Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure<Any>(result.exception)
                }
            )
            // Reloads the list on any Success, including 10011, so the lock states are read again
            // either way.
            if (result is RequestResult.Success) loadChapterList(bookId)
        }
    }

    /** A paid chapter's preview page (price, balance, download address when it may be read). */
    fun loadChapterPreview(bookId: String, chapterId: String) {
        // Free chapters need no preview. Before the list has loaded, no chapter is known to be
        // free, so the request is sent.
        if (readPageBookInfo?.getChapterByChapterId(chapterId)?.isFree() == true) return
        launchOnIO {
            val result = bookRepository.fetchChapterPreviewContentFromNetwork(bookId, chapterId)
            if (result is RequestResult.Success) {
                val info = readPageBookInfo?.getChapterByChapterId(chapterId)
                info?.previewPage = result.value
                // Posted after previewPage is set, so observers read the preview from the chapter
                // info. It is posted even when no chapter matches.
                chapterContent.postValue(Unit)
                // bought as it opened (auto-buy): the chapter list now has it unlocked
                if (info?.chapter?.isLock == true && result.value.downloadUrl.isNotBlank()) loadChapterList(bookId)
            }
        }
    }

    /**
     * Maps results the same way as unlockChapter, without the newbie or coupon flags.
     */
    fun buyChapter(fullBook: FullBook) {
        launchOnIO {
            val result = bookRepository.buyOneChapter(fullBook.bookId, fullBook.chapter.id)
            buyChapterResult.postValue(
                when (result) {
                    is RequestResult.Success -> if (result.statusCode == 10011) Result2.Failure<Any>(CDHttpException(10011, result.description))
                        else Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure<Any>(result.exception)
                }
            )
            // Reloads with fullBook's own book id, which need not be the one set by setReadParams.
            if (result is RequestResult.Success) loadChapterList(fullBook.bookId)
        }
    }

    fun setAutoBuy(bookId: String, autoBuy: Boolean) {
        launchOnIO {
            // Only the outcome is posted; the chapter list is not reloaded here.
            val result = bookRepository.updateAutoBulkBuyStatus(bookId, autoBuy)
            autoBuyState.postValue(
                when (result) {
                    is RequestResult.Success -> Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure<Any>(result.exception)
                }
            )
        }
    }

    /** Asks the server to confirm a bulk buy of the offer `itemValue` from this chapter on. */
    fun payChapter(bookId: String, chapterId: String, itemValue: Int) {
        // Stored before the request, so it stays set even if the confirm call fails.
        bulkBuyChapterId = chapterId
        launchOnIO {
            val result = bookRepository.requestBulkBuyConfirmInfo(bookId, chapterId, itemValue.toString())
            chapterDiscountInfo.postValue(
                when (result) {
                    is RequestResult.Success -> Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure(result.exception)
                }
            )
        }
    }

    /**
     * The discount's value is sent to the server as the offer value.
     */
    fun bulkBuyChapters(bookId: String, chapterId: String, info: ChapterDiscountInfo) = payChapter(bookId, chapterId, info.value)

    /** Buys `count` chapters from the confirmed chapter on. */
    fun purchaseBulk(bookId: String, extraParam: String, count: Int) {
        launchOnIO {
            // Buys from the chapter saved by the last payChapter, not from an argument.
            val result = bookRepository.bulkBuyAfterConfirmed(bookId, bulkBuyChapterId, count)
            // The bulk-buy outcome is posted on watchAdResult, so observers of that LiveData
            // receive it.
            watchAdResult.postValue(
                when (result) {
                    is RequestResult.Success -> Result2.Success(result.value, result.description)
                    is RequestResult.Error -> Result2.Failure<Any>(result.exception)
                }
            )
            if (result is RequestResult.Success) loadChapterList(bookId)
        }
    }

    /** The bulk-buy sheet's result for this book: the chapters' lock state is read again. */
    fun handleResult(bookId: String, chapterId: String) {
        // Whatever the sheet bought, the whole chapter list is fetched again so the lock states
        // match the server.
        loadChapterList(bookId)
    }

    companion object {
        /**
         * Pages of 100 chapters, so a 250-chapter book takes three requests.
         */
        private const val CHAPTER_PAGE_SIZE = 100
    }
}
