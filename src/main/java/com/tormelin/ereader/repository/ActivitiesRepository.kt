/*
 * Builds request parameters, wraps them with CDHttpRequest.createRequestBody and sends them
 * through ReaderHttpRequest.httpExecute to one shared AdApi service, returning the RequestResult
 * from that call. The calls cover reading-push tasks, VIP tasks and rewards, ad reporting,
 * read-page watch-ad tasks, and splash and popup ads. Some methods switch to Dispatchers.IO first;
 * the rest run in the caller's coroutine context.
 */
package com.tormelin.ereader.repository

import app.api.AdApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadPageWatchAdTaskPage
import com.tormelin.ereader.model.ReadPageWatchAdTaskReceiveResult
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.model.ReportAdvertiseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivitiesRepository : BaseRepository() {
    /**
     * Created on first use and then reused by every method; SYNCHRONIZED mode makes concurrent
     * first calls share one instance.
     */
    private val activitiesApiService: AdApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(AdApi::class.java)
    }

    /**
     * 获取阅读推送任务数据
     * @param bookId
     * @param chapterIndex 当前刚进入章节
     * */
    suspend fun getReadingPushTask(bookId: String, chapterIndex: Int): RequestResult<ReadingPushTask?> {
        val paramMap = HashMap<String, Any?>()
        paramMap["BookId"] = bookId
        // The server receives the index shifted by one, so entering chapterIndex 4 sends
        // ChapterIndex 5.
        paramMap["ChapterIndex"] = chapterIndex + 1
        return ReaderHttpRequest.httpExecute {
            activitiesApiService.getReadingPush(CDHttpRequest.createRequestBody(paramMap))
        }
    }

    /**
     * The result is star-projected, so callers get no typed payload and can only check the
     * outcome.
     */
    suspend fun collectVipTaskReward(cfgId: String, bookId: String): RequestResult<*> {
        val paramMap = HashMap<String, Any?>()
        paramMap["CfgId"] = cfgId
        paramMap["BookId"] = bookId
        return ReaderHttpRequest.httpExecute {
            activitiesApiService.collectVipTaskReward(CDHttpRequest.createRequestBody(paramMap))
        }
    }

    /**
     * Runs on Dispatchers.IO.
     */
    suspend fun reportAdvertiseType4(paramMap: HashMap<String, String>) =
            withContext(Dispatchers.IO) {
                val requestParams = HashMap<String, Any?>()
                // Copies each entry into a HashMap<String, Any?>, the map type the other methods
                // pass to createRequestBody; the caller's map is left unchanged.
                paramMap.forEach {
                    requestParams[it.key] = it.value
                }
                ReaderHttpRequest.httpExecute {
                    activitiesApiService.advertiseReport(CDHttpRequest.createRequestBody(requestParams))
                }
            }

    suspend fun reportAdvertiseType3(
            admobId: String,
            bookId: String,
            chapterId: String,
            admobConfigId: String
    ): RequestResult<ReportAdvertiseResult> =
            withContext(Dispatchers.IO) {
                // The keys are sent exactly as written, including the mixed casing of admobID
                // against the other camelCase keys.
                val requestParams: HashMap<String, Any?> = HashMap<String, Any?>().apply {
                    put("admobID", admobId)
                    put("bookId", bookId)
                    put("chapterId", chapterId)
                    put("admobConfigId", admobConfigId)
                }
                ReaderHttpRequest.httpExecute {
                    activitiesApiService.reportAdvertise(CDHttpRequest.createRequestBody(requestParams))
                }
            }

    suspend fun receiveReadPageWatchAdTaskBonus(taskId: Int): RequestResult<ReadPageWatchAdTaskReceiveResult> = withContext(Dispatchers.IO) {
        val paramMap = HashMap<String, Any?>()
        // taskId is put in as an Int, not converted to a string.
        paramMap["taskId"] = taskId
        ReaderHttpRequest.httpExecute {
            activitiesApiService.receiveJiFenReward(CDHttpRequest.createRequestBody(paramMap))
        }
    }

    /**
     * Sends a body built from no parameters and runs in the caller's context, unlike the methods
     * wrapped in withContext(Dispatchers.IO).
     */
    suspend fun getVipsMembership() = ReaderHttpRequest.httpExecute {
        activitiesApiService.getVipsMembership(CDHttpRequest.createRequestBody())
    }

    suspend fun getVipTask() = ReaderHttpRequest.httpExecute {
        activitiesApiService.getVipTask(CDHttpRequest.createRequestBody())
    }

    suspend fun getSplashAd() = ReaderHttpRequest.httpExecute {
        activitiesApiService.getSplashAd(CDHttpRequest.createRequestBody())
    }

    /**
     * Unlike the other parameterless fetches, this one switches to Dispatchers.IO before sending.
     */
    suspend fun getReadPageWatchAdTask(): RequestResult<ReadPageWatchAdTaskPage> = withContext(Dispatchers.IO) {
        ReaderHttpRequest.httpExecute {
            activitiesApiService.getReadTask(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getPopupAd() = ReaderHttpRequest.httpExecute {
        activitiesApiService.getMainPopup(CDHttpRequest.createRequestBody())
    }
}
