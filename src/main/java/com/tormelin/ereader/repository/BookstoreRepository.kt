/*
 * Exposes bookstore server calls (tab lists, tab books, index, refresh, rank, category) as suspend
 * functions that each return a RequestResult. Every method builds its request body with
 * CDHttpRequest.createRequestBody inside a ReaderHttpRequest.httpExecute block and hands it to one
 * shared BookstoreApi service. Only the tab-book and refresh calls put business parameters into
 * the body.
 */
package com.tormelin.ereader.repository

import app.api.BookstoreApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreCategoryListPage
import com.tormelin.ereader.model.BookstoreIndexPage
import com.tormelin.ereader.model.BookstoreIndexRefreshPage
import com.tormelin.ereader.model.BookstoreRankPage
import com.tormelin.ereader.model.BookstoreServerTabBookListPage
import com.tormelin.ereader.model.BookstoreServerTabListPage

class BookstoreRepository : BaseRepository() {

    /**
     * The service is created on first use, and SYNCHRONIZED ensures threads calling at the same
     * time share a single instance.
     */
    private val mBookstoreApiService: BookstoreApi by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        CDHttpRequest.getApiService(BookstoreApi::class.java)
    }

    suspend fun getServerTabBookList(cid: Int): RequestResult<BookstoreServerTabBookListPage> {
        // The map is built before httpExecute runs, so the block only turns it into a body and
        // sends it.
        val businessParamMap = hashMapOf<String, Any>().also {
            it["cid"] = cid
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(businessParamMap)
            mBookstoreApiService.getClassifyDataList(body)
        }
    }

    suspend fun getIndexRefreshData(
        moduleType: Int,
        removeBookStr: String
    ): RequestResult<BookstoreIndexRefreshPage> {
        // Both values go into the body under these exact key names, with no check for an empty
        // removeBookStr.
        val businessParamMap = hashMapOf<String, Any>().also {
            it["ModuleType"] = moduleType
            it["RemoveBookStr"] = removeBookStr
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(businessParamMap)
            mBookstoreApiService.getRefreshData(body)
        }
    }

    suspend fun getServerTabList(): RequestResult<BookstoreServerTabListPage> {
        return ReaderHttpRequest.httpExecute {
            // This overload is called with no business parameters.
            val body = CDHttpRequest.createRequestBody()
            mBookstoreApiService.getClassify(body)
        }
    }

    suspend fun getRankTabList(): RequestResult<BookstoreRankPage> {
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody()
            mBookstoreApiService.rank(body)
        }
    }

    suspend fun getIndexPage(): RequestResult<BookstoreIndexPage> {
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody()
            mBookstoreApiService.getHomeInfo(body)
        }
    }

    suspend fun getCategoryList(): RequestResult<BookstoreCategoryListPage> {
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody()
            mBookstoreApiService.category(body)
        }
    }
}
