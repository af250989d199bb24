/*
 * Serves the bookstore home from two sources through one pageResult. load(false) posts the cached
 * JSON page if there is one. refresh() fetches the page from the server, writes it to the
 * "bookstore" cache under CACHE_KEY_INDEX and then posts it, so the next cached load shows the
 * latest page. Section batches come back separately through sectionRefresh, each tagged with its
 * position.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData

import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.BookstoreIndexPage
import com.tormelin.ereader.model.LocalBookstoreIndexRefreshData
import com.tormelin.ereader.repository.BookstoreRepository

/**
 * The bookstore home: the page (from the cache, then from the server, which also refreshes the
 * cache) and the books of a section swapped by "change batch".
 */
class BookstoreIndexViewModel : BaseViewModel() {

    private val repository: BookstoreRepository by lazy {
        BookstoreRepository()
    }

    val pageResult: MutableLiveData<Result2<BookstoreIndexPage>> by lazy { MutableLiveData() }

    val sectionRefresh: MutableLiveData<LocalBookstoreIndexRefreshData> by lazy { MutableLiveData() }

    /**
     * Opened lazily on first use, with the application-wide context.
     */
    private val cache by lazy { CacheManager.getCache(CDApplication.CONTEXT, "bookstore") }

    /**
     * With fromNetwork false only the cached page is posted, if there is one; the bookstore
     * fragment asks refresh() for the server's page right after.
     */
    fun load(fromNetwork: Boolean) {
        if (fromNetwork) {
            refresh()
            return
        }
        launchOnIO {
            val page = GsonUtil.fromJsonStr(cache.getString(CACHE_KEY_INDEX), BookstoreIndexPage::class.java)
            // When the cache yields no page, nothing is posted, and the screen keeps its state
            // until refresh() answers.
            if (page != null) {
                pageResult.postValue(Result2.Success(page))
            }
        }
    }

    fun refresh() {
        launchOnIO {
            // Any result kind other than Success or Error posts Empty.
            when (val result = repository.getIndexPage()) {
                is RequestResult.Success -> {
                    // The cache is written before posting, so a load(false) made after this
                    // success reads this page.
                    cache.put(CACHE_KEY_INDEX, GsonUtil.toJsonStr(result.value))
                    pageResult.postValue(Result2.Success(result.value))
                }
                is RequestResult.Error -> pageResult.postValue(Result2.Failure(result.exception))
                else -> pageResult.postValue(Result2.Empty())
            }
        }
    }

    /**
     * Asks for another batch of the section at position, leaving out the books listed in
     * currentBookListStr; the fragment swaps them in from sectionRefresh.
     */
    fun selectSerial(position: Int, sectionType: Int, currentBookListStr: String) {
        launchOnIO {
            val result = repository.getIndexRefreshData(sectionType, currentBookListStr)
            // A failed batch posts nothing, and the section keeps its current books.
            if (result is RequestResult.Success) {
                sectionRefresh.postValue(LocalBookstoreIndexRefreshData(position, sectionType, result.value.bookList))
            }
        }
    }

    companion object {
        /**
         * Key of the whole index page inside the "bookstore" cache.
         */
        private const val CACHE_KEY_INDEX = "indexPage"
    }
}
