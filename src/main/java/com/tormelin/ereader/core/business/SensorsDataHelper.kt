/*
 * Sends app analytics through one AnalyticsSaService that init obtains from CDRouter. Every report
 * method forwards through a nullable reference, so calls made before init, or after the router
 * returned no service, do nothing. The click and exposure overloads drop blank ids or empty maps
 * before forwarding. HTTP failures are classified on an IO coroutine scope and reported as
 * business errors. Each such report carries a text dump of the request's method, URL, headers and
 * body.
 */
package com.tormelin.ereader.core.business

import okio.Buffer
import android.content.Context
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.tormelin.component.core.CDRouter
import com.tormelin.component.core.service.AnalyticsSaService
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import android.util.Log as LogUtil
import com.gyf.immersionbar.SupportRequestBarManagerFragment
import java.nio.charset.Charset
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response

object SensorsDataHelper {

    const val VALUE = "value"
    const val VALUE_BOOK_ID = "bookId"
    const val VALUE_FROM = "from"

    const val KEY_READING = "reading"
    const val KEY_API_MONITOR = "apiMonitor"

    /**
     * Assigned only in init; while null, every report method is a silent no-op.
     */
    private var mAnalyticsService: AnalyticsSaService? = null

    /**
     * Sets the log flag and the fragment ignore list before calling initSa; if the router yields
     * null, the whole apply block is skipped.
     */
    fun init(context: Context, enableLog: Boolean = false, enableAutoTrack: Boolean = true) {
        mAnalyticsService = CDRouter.getAnalyticsSaService()
        mAnalyticsService?.apply {
            setEnableLog(enableLog)

            // These Glide and ImmersionBar fragment classes are passed as fragments to leave out
            // of automatic tracking.
            val fragments = ArrayList<Class<*>>()
            fragments.add(SupportRequestBarManagerFragment::class.java)
            fragments.add(SupportRequestManagerFragment::class.java)
            setIgnoreAutoTrackFragments(fragments)
            initSa(context, enableAutoTrack)
        }
    }

    fun reportEvent(eventName: String, map: Map<String, Any> = HashMap()) {
        mAnalyticsService?.reportEvent(eventName, map)
    }

    fun reportUpgrade(fromVersion: String, toVersion: String, url: String, remark: String) {
        mAnalyticsService?.reportUpgrade(fromVersion, toVersion, url, remark)
    }

    fun reportLogin(userId: String) {
        mAnalyticsService?.reportLogin(userId)
    }

    fun reportInstallation() {
        mAnalyticsService?.reportInstallation()
    }

    fun reportLaunch() {
        mAnalyticsService?.reportLaunch()
    }

    fun enableDataCollect() {
        mAnalyticsService?.enableDataCollect()
    }

    fun ensureCommonProperties() {
        mAnalyticsService?.ensureProperties()
    }

    /**
     * 打点：上报点击事件
     */
    fun reportCDClick(eventId: String?) {
        // Null, empty and whitespace-only ids such as "  " are dropped without reporting.
        if (eventId.isNullOrBlank()) {
            return
        }
        mAnalyticsService?.reportCDClick(eventId)
    }

    /**
     * 打点：上报点击事件，参数转为JSON上报
     */
    fun reportCDClick(map: HashMap<String, Any>) {
        // An empty map is skipped; otherwise the whole map is sent as one JSON string instead of
        // an event id.
        if (map.isEmpty()) {
            return
        }
        mAnalyticsService?.reportCDClick(GsonUtil.toJsonStr(map))
    }

    fun reportCDClickPosition(id: Long) {
        mAnalyticsService?.reportCDClickPosition(id)
    }

    fun reportCDExposure(id: Long, list: ArrayList<String> = ArrayList()) {
        mAnalyticsService?.reportCDExposure(id, list)
    }

    fun reportCDExposure(eventId: String, list: ArrayList<String> = ArrayList()) {
        // Unlike the Long overload, a blank string id is dropped here.
        if (eventId.isBlank()) {
            return
        }
        mAnalyticsService?.reportCDExposure(eventId, list)
    }

    /**
     * 打点页面加载时间
     */
    fun reportPageViewLoadTiming(id: Long, duration: Long) {
        // Page view load timings are sent with timing type 7; reportPageDataLoadTiming sends list
        // data loads with type 8.
        reportCDTiming(id, 7, duration)
    }

    /**
     * 打点列表类数据加载时间
     */
    fun reportPageDataLoadTiming(id: Long, duration: Long) {
        reportCDTiming(id, 8, duration)
    }

    fun reportCDTiming(
        id: Long, timingType: Int, duration: Long,
    ) {
        mAnalyticsService?.reportCDTiming(
            id, timingType, duration,
        )
    }

    fun reportAppClientBizException(
        type: String, throwable: Throwable,
        extra1: String = "",
        extra2: String = "",
        extra3: String = "",
        map: HashMap<String, Any>? = null,
    ) {
        // The throwable is turned into its full stack trace text and used as the message; any
        // failure while formatting or reporting is swallowed.
        try {
            reportAppClientBiz(
                type, LogUtil.getStackTraceString(throwable),
                extra1, extra2, extra3, map,
            )
        } catch (_: Throwable) {
        }
    }

    fun reportAppClientBiz(
        type: String, message: String = "",
        extra1: String = "",
        extra2: String = "",
        extra3: String = "",
        map: HashMap<String, Any>? = null,
    ) {
        // Anything thrown by the service is swallowed, so error reporting cannot fail its caller.
        try {
            mAnalyticsService?.reportAppClientBiz(
                type, message, extra1, extra2, extra3, map
            )
        } catch (_: Throwable) {
        }
    }

    /**
     * Shared by every reportHttpApiErrorAsync call, so the classification and request dump run off
     * the caller's thread.
     */
    private val mLoaderScope = CoroutineUtil.ioCoroutineScope("SensorsDataHelper")

    /**
     * http请求异常
     */
    fun reportHttpApiErrorAsync(
        request: Request,
        response: Response?,
        e: Exception?,
    ) {
        // Cases are checked in order: exception, then missing response, then status code. For
        // example, a 404 response with no exception is reported as a failed request with
        // bizErrorCode 404. A response below 400 with no exception reports nothing.
        mLoaderScope.launch {
            try {
                if (e != null) {
                    // 生产请求异常
                    val stackTraceString = LogUtil.getStackTraceString(e)
                    // A stack trace containing this text, as from a canceled OkHttp call, is not
                    // reported.
                    if (stackTraceString.contains("java.io.IOException: Canceled")) {
                        // 上报日志除外取消请求
                        return@launch
                    }
                    reportAppClientBiz(
                        "NetworkError",
                        stackTraceString,
                        generateRequestInfo(request),
                        "",
                        "",
                        hashMapOf("bizUrl" to request.url.toString()),
                    )
                } else if (response == null) {
                    // 响应为空，返回为空也算异常
                    reportAppClientBiz(
                        "NetworkError",
                        "接口请求响应为空",
                        generateRequestInfo(request),
                        "",
                        "",
                        hashMapOf("bizUrl" to request.url.toString()),
                    )
                } else if (response.code >= 400) {
                    // 请求响应码异常
                    reportAppClientBiz(
                        "NetworkError",
                        "接口请求失败",
                        generateRequestInfo(request),
                        "",
                        "",
                        hashMapOf(
                            "bizUrl" to request.url.toString(),
                            "bizErrorCode" to response.code,
                        ),
                    )
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Builds the text in stages; if a later stage throws, whatever was built so far is returned,
     * which can be the empty string.
     */
    fun generateRequestInfo(request: Request): String {
        var requestBuilder = ""
        try {
            requestBuilder = "request: \n" +
                "  method = ${request.method}" + "\n" +
                "  url = ${request.url}" + "\n" +
                "  request header = ${request.headers}"
            requestBuilder += run {
                var requestParams: String? = null
                val requestBody = request.body
                if (requestBody != null) {
                    val buffer = Buffer()
                    // Serializes the body into an in-memory Buffer so it can be read as text.
                    requestBody.writeTo(buffer)
                    // UTF-8 is the default; a content type with a declared charset overrides it,
                    // and one without keeps UTF-8.
                    var charset: Charset? = Charset.forName("UTF-8")
                    val contentType: MediaType? = requestBody.contentType()
                    if (contentType != null) {
                        charset = contentType.charset(Charset.forName("UTF-8"))
                    }
                    // With no body, requestParams stays null and the output ends with "request
                    // params = null".
                    requestParams = buffer.readString(charset!!)
                }
                "\n  request params = $requestParams"
            }
        } catch (_: Exception) {
        }
        return requestBuilder
    }
}
