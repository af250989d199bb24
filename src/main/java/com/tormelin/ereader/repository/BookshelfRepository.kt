/*
 * Serves the bookshelf screen by keeping the shelf's book list in LiveData, loading it from the
 * local cache first and then from the network, and keeping the list, the cache and the server in
 * step when books are added or deleted. Every network call goes through a lazily created
 * BookshelfApi and ReaderHttpRequest.httpExecute, which wraps the outcome in a RequestResult.
 * Because getBookshelfPage posts the cached books before fetching, observers can receive two lists
 * in a row. One shared instance is handed out by getInstance.
 */
package com.tormelin.ereader.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.BookshelfApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.architecture.SingleLiveData
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfBottomRecommendPage
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage
import com.tormelin.ereader.report.base.ReportManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BookshelfRepository : BaseRepository() {

    /**
     * Backing list exposed read-only as bookshelfBooksLiveData; writes use postValue because they
     * happen on IO threads.
     */
    private val bookshelfBooks: MutableLiveData<ArrayList<BookshelfBook>> = MutableLiveData<ArrayList<BookshelfBook>>()

    // Guards edits of the cached bookshelf list
    private val mutex = Mutex()

    val adConfigLiveData: SingleLiveData<BookshelfAdConfig> = SingleLiveData<BookshelfAdConfig>()
    /**
     * The SYNCHRONIZED lazy builds the service once, even when several IO coroutines ask for it at
     * the same moment.
     */
    private val bookshelfApiService: Lazy<BookshelfApi> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(BookshelfApi::class.java)
    }

    fun getApiService(): BookshelfApi = bookshelfApiService.value
    /**
     * Starts true, so the load-timing report runs only after a caller sets this to false; the next
     * fetch then reports once and sets it back to true.
     */
    var networkLoaded = true

    val bookshelfBooksLiveData: LiveData<ArrayList<BookshelfBook>>
        get() = bookshelfBooks


    suspend fun fetchBookshelfPageFromNetwork(saveToLocalCache: Boolean = true): RequestResult<BookshelfPage> {
        return withContext(Dispatchers.IO) {
            val httpExecute = ReaderHttpRequest.httpExecute {
                val start = System.currentTimeMillis()
                val page = getApiService().index(CDHttpRequest.createRequestBody())
                if (!networkLoaded) {
                    networkLoaded = true
                    SensorsDataHelper.reportPageDataLoadTiming(20000010L, System.currentTimeMillis() - start)
                }
                page
            }
            // Only a successful result touches the LiveData; a null page or a null book list
            // leaves the shelf as it was.
            if (httpExecute is RequestResult.Success<BookshelfPage>) {
                val page = httpExecute.value
                if (page != null && page.shelfBookList != null) {
                    if (saveToLocalCache)
                        BookDataManager.saveBookshelf(page.shelfBookList)
                    bookshelfBooks.postValue(page.shelfBookList)
                }
                // The ad config is posted even when the book list was null, so observers may
                // receive null here.
                adConfigLiveData.postValue(page?.adConfig)
            }
            httpExecute
        }
    }

    suspend fun getBookshelfPage(): RequestResult<BookshelfPage> {
        return withContext(Dispatchers.IO) {
            // First, post the books from the local cache
            val cachedBooks = BookDataManager.loadBookshelf()
            bookshelfBooks.postValue(cachedBooks)
            // Then, fetch the page from the network
            fetchBookshelfPageFromNetwork()
        }
    }

    /**
     * The server call finishes before the local edit, but its result is not checked, so the cached
     * list is updated either way.
     */
    suspend fun deleteBook(bookId: String): RequestResult<Any?> {
        val param = HashMap<String, Any?>()
        param["bookIds"] = bookId
        param["type"] = "3"
        val httpExecute = ReaderHttpRequest.httpExecute {
            getApiService().deleteBook(CDHttpRequest.createRequestBody(param))
        }
        // The lock serializes concurrent deletes, which change the current list instance in place
        // before it is saved and posted again.
        mutex.withLock {
            val books = bookshelfBooks.value
            if (books != null) {
                val iterator = books.iterator()
                while (iterator.hasNext()) {
                    val book = iterator.next()
                    if (book.bookId == bookId) {
                        iterator.remove()
                        // Stops at the first match, so if the id appears twice only one copy is
                        // removed.
                        break
                    }
                }
                BookDataManager.saveBookshelf(books)
                bookshelfBooks.postValue(books)
            }
        }
        return httpExecute
    }

    suspend fun addBook(bookId: String?, chapterId: String?): RequestResult<Any?> {
        val reportEventParam = HashMap<String, String?>()
        // Sends the AddToBookshelf event with an empty parameter map before the request is made.
        ReportManager.reportEvent("AddToBookshelf", reportEventParam, 2)
        val param = HashMap<String, Any?>()
        param["bookId"] = bookId
        param["chapterId"] = chapterId
        val httpExecute = ReaderHttpRequest.httpExecute {
            getApiService().addBook(CDHttpRequest.createRequestBody(param))
        }
        // The refresh also saves the new list to the local cache and posts it, so the shelf shows
        // the added book.
        if (httpExecute is RequestResult.Success<Any?>) {
            // Refresh the bookshelf page after a successful add
            fetchBookshelfPageFromNetwork()
        }
        return httpExecute
    }

    /**
     * This method and the two below it pass the server's result straight through without touching
     * the cached shelf.
     */
    suspend fun getBookshelfWatchAdTaskPage(): RequestResult<BookshelfWatchAdTaskPage> {
        return ReaderHttpRequest.httpExecute {
            getApiService().getActivityInfo(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getBookshelfTopRecommendPage(): RequestResult<BookshelfTopRecommendPage> {
        return ReaderHttpRequest.httpExecute {
            getApiService().getBookShelfTopImg(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getBookshelfBottomRecommendPage(): RequestResult<BookshelfBottomRecommendPage> {
        return ReaderHttpRequest.httpExecute {
            getApiService().getYouMayLikeBookList(CDHttpRequest.createRequestBody())
        }
    }

    companion object {
        @Volatile
        private var instance: BookshelfRepository? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops a second instance from being created.
         */
        fun getInstance(): BookshelfRepository {
            return instance ?: synchronized(this) {
                instance ?: BookshelfRepository().also { instance = it }
            }
        }
    }
}
