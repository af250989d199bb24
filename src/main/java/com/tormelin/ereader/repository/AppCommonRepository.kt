/*
 * A singleton repository that sends app-configuration requests to the backend through a lazily
 * created ConfigApi service. Each suspend method fills a HashMap with parameters, turns it into a
 * request body with CDHttpRequest.createRequestBody, and runs the service call inside
 * ReaderHttpRequest.httpExecute, returning its RequestResult. Log uploads can also run
 * fire-and-forget on a private IO coroutine scope that calls the same suspend upload.
 */
package com.tormelin.ereader.repository

import app.api.ConfigApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.ReadBackgroundPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object AppCommonRepository : BaseRepository(){

    /**
     * Created on the first call to uploadCommonLogAsync; jobs launched in it are neither awaited
     * nor cancelled here, so their results are dropped.
     */
    private val loaderScope: CoroutineScope by lazy {
        CoroutineUtil.ioCoroutineScope("AppCommonRepository")
    }

    /**
     * SYNCHRONIZED mode ensures callers on different threads share one service instance even when
     * they touch it at the same moment.
     */
    private val appConfigApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(ConfigApi::class.java)
    }

    /**
     * 上传日志到后台
     */
    fun uploadCommonLogAsync(action: String, strParamsList: ArrayList<String>?, longParamsList: ArrayList<Long>) {
        // 使用 IO 协程作用域执行异步任务，不阻塞当前线程
        loaderScope.launch {
            uploadCommonLog(action, strParamsList, longParamsList)
        }
    }

    /**
     * 上传日志到后台
     * @param strParamsList 字符串参数（最多10个）
     * @param longParamsList Long型参数（最多10个）
     */
    suspend fun uploadCommonLog(action: String, strParamsList: ArrayList<String>?, longParamsList: ArrayList<Long>): RequestResult<Any> {
        val params = HashMap<String, Any>()
        params["Action"] = action
        // A null or empty string list adds no S keys; otherwise only the first ten items are sent,
        // keyed S0 to S9, so twelve strings yield S0 through S9 and the last two are dropped.
        if (!strParamsList.isNullOrEmpty()) {
            var i = 0
            for (item in strParamsList) {
                if (i > 9) break
                try {
                    params["S$i"] = item
                } catch (e: Exception) {
                }
                i++
            }
        }
        // Long values get the same ten-item cap under keys F0 to F9; an empty list adds no F keys,
        // leaving only Action and any S keys.
        var j = 0
        for (item in longParamsList) {
            if (j > 9) break
            try {
                params["F$j"] = item
            } catch (e: Exception) {
            }
            j++
        }

        return ReaderHttpRequest.httpExecute {
            appConfigApiService.commonLog(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * 读页背景使用接口
     * @param operateType 操作类型
     * @param readBackgroundId 皮肤id
     */
    suspend fun readBackgroundOperate(operateType: Int, readBackgroundId: Int): RequestResult<Any> {
        val params = HashMap<String, Any>()
        // Both ids are sent as given; no range or validity check is made on this side.
        params["operateType"] = operateType
        params["readBackgroundId"] = readBackgroundId
        return ReaderHttpRequest.httpExecute {
            appConfigApiService.operate(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * 获取已拥有的读页背景列表
     */
    suspend fun getOwnedReadBackgroundList(): RequestResult<ReadBackgroundPage> {
        return ReaderHttpRequest.httpExecute {
            // This query takes no parameters, so it sends the body built with no arguments.
            appConfigApiService.getBuyList(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * 获取主页底部tab信息
     */
    suspend fun getMainBottomTabInfo(): RequestResult<MainBottomTabPage> {
        return ReaderHttpRequest.httpExecute {
            appConfigApiService.getBottomNavList(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * 获取默认落地页
     *
     * @param attributionModule 归因模块
     */
    suspend fun getDefaultDeepLink(attributionModule: String): RequestResult<DefaultDeepLinkInfo> {
        val params = HashMap<String, Any>()
        // This key is snake_case while other methods here use camelCase keys, so each key must be
        // kept exactly as written.
        params["attribution_module"] = attributionModule
        return ReaderHttpRequest.httpExecute {
            appConfigApiService.getDefaultDeepLink(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * 获取字体列表
     */
    suspend fun fetchTypefaceList(): RequestResult<FontResultPage> {
        return ReaderHttpRequest.httpExecute {
            appConfigApiService.getFontList(CDHttpRequest.createRequestBody())
        }
    }
}
