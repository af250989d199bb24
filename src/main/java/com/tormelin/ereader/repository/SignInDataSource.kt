/*
 * Each call builds a fresh request body, invokes one ActivityApi endpoint inside
 * ReaderHttpRequest.httpExecute, and returns the RequestResult that httpExecute produces.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfTopAdPage
import com.tormelin.ereader.model.WeeklySignInPage
import com.tormelin.ereader.model.WeeklySignInResult
import com.tormelin.ereader.repository.search.ActivityApi

/**
 * The weekly sign-in: this week's page, today's sign-in and the shelf's sign-in entry.
 */
class SignInDataSource : BaseRepository() {

    /**
     * Built under a lock on the first call of any method, then reused by every later call on this
     * instance.
     */
    private val activityApi: ActivityApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(ActivityApi::class.java)
    }

    suspend fun getWeeklySignIn(): RequestResult<WeeklySignInPage> = ReaderHttpRequest.httpExecute {
        activityApi.getWeeklySignIn(CDHttpRequest.createRequestBody())
    }

    suspend fun signIn(): RequestResult<WeeklySignInResult> = ReaderHttpRequest.httpExecute {
        activityApi.signIn(CDHttpRequest.createRequestBody())
    }

    suspend fun getBookshelfRecommendInfo(): RequestResult<BookshelfTopAdPage> = ReaderHttpRequest.httpExecute {
        activityApi.getBookshelfRecommendInfo(CDHttpRequest.createRequestBody())
    }
}
