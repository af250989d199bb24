/*
 * Declares the Retrofit endpoints for reading-push, VIP, points-reward, splash, popup and
 * ad-report calls. Each is a suspend POST whose relative path is resolved against the Retrofit
 * instance's base URL. Callers build the okhttp RequestBody themselves, so its encoding and
 * content type are fixed before the call, and each reply comes back wrapped in CDHttpRespData.
 */
package app.api

import retrofit2.http.POST as ApiPath
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.PopupAdPage
import com.tormelin.ereader.model.ReadPageWatchAdTaskPage
import com.tormelin.ereader.model.ReadPageWatchAdTaskReceiveResult
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.model.ReportAdvertiseResult
import com.tormelin.ereader.model.SplashAdPage
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.model.VipsMembershipPage

import okhttp3.RequestBody

/**
 * The POST import is aliased as ApiPath, so every ApiPath annotation is a plain POST request.
 * Retrofit rejects a method with no HTTP method annotation, so new methods need one.
 */
interface AdApi {

    //新手阅读推送任务
    @ApiPath("c3/v1/novice/readingPush")
    @CDResponseAnnotation
    suspend fun getReadingPush(@Body body: RequestBody): CDHttpRespData<ReadingPushTask>

    //获取VIP任务
    @ApiPath("c3/v1/activities/getVipTask")
    @CDResponseAnnotation
    suspend fun getVipTask(@Body body: RequestBody): CDHttpRespData<VipTaskPage>

    //领取积分奖励
    @ApiPath("c3/v1/jiFenModule/receiveJiFenReward")
    @CDResponseAnnotation
    suspend fun receiveJiFenReward(@Body body: RequestBody): CDHttpRespData<ReadPageWatchAdTaskReceiveResult>

    //福利中心广告上报
    @ApiPath("c3/v1/welfareCenter/advertiseReport")
    @CDResponseAnnotation
    suspend fun advertiseReport(@Body body: RequestBody): CDHttpRespData<*>

    //领取VIP任务奖励
    @ApiPath("c3/v1/activities/collectVipTaskReward")
    @CDResponseAnnotation
    suspend fun collectVipTaskReward(@Body body: RequestBody): CDHttpRespData<*>

    // 获取会员信息
    @ApiPath("c3/v1/activities/getVipsMembership")
    @CDResponseAnnotation
    suspend fun getVipsMembership(@Body body: RequestBody): CDHttpRespData<VipsMembershipPage>

    /**
     * Splash ad request. Like every path here, it has no leading slash, so Retrofit appends it to
     * the base URL's path instead of replacing that path.
     */
    @ApiPath("c3/v1/advertise/getSplashAd")
    @CDResponseAnnotation
    suspend fun getSplashAd(@Body body: RequestBody): CDHttpRespData<SplashAdPage>

    //获取主页弹窗
    @ApiPath("c3/v1/activities/getMainPopup")
    @CDResponseAnnotation
    suspend fun getMainPopup(@Body body: RequestBody): CDHttpRespData<PopupAdPage>

    // 阅读页看广告任务
    @ApiPath("c3/v1/readTask/getReadTask")
    @CDResponseAnnotation
    suspend fun getReadTask(@Body body: RequestBody): CDHttpRespData<ReadPageWatchAdTaskPage>

    /**
     * Unlike advertiseReport, whose CDHttpRespData<*> gives callers no typed payload, this report
     * decodes its reply into ReportAdvertiseResult.
     */
    @ApiPath("c3/v1/book/reportAdvertise")
    @CDResponseAnnotation
    suspend fun reportAdvertise(@Body body: RequestBody): CDHttpRespData<ReportAdvertiseResult>
}
