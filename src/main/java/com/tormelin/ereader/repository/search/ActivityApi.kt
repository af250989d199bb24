package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookshelfTopAdPage
import com.tormelin.ereader.model.PopupAdPage
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.model.VipsMembershipPage
import com.tormelin.ereader.model.WeeklySignInPage
import com.tormelin.ereader.model.WeeklySignInResult

import okhttp3.RequestBody

import retrofit2.http.POST
import retrofit2.http.Body

/**
 * Activity endpoints: sign-in, popups, VIP membership and tasks, and the bookshelf
 * recommendations. signIn returns WeeklySignInResult, which is a different type from the
 * WeeklySignInPage that getWeeklySignIn returns. collectVipTaskReward is typed CDHttpRespData<*>,
 * so its payload is not bound to a model type and callers can only read the wrapper. Every body is
 * a prebuilt RequestBody that is passed through unchanged.
 */
interface ActivityApi {

    /**
     * 签到
     * @param body 请求参数
     * @return 签到结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/signIn")
    suspend fun signIn(@Body body: RequestBody): CDHttpRespData<WeeklySignInResult>

    /**
     * 获取周签到页面数据
     * @param body 请求参数
     * @return 周签到页面数据
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getWeeklySignIn")
    suspend fun getWeeklySignIn(@Body body: RequestBody): CDHttpRespData<WeeklySignInPage>

    /**
     * 获取主弹窗广告
     * @param body 请求参数
     * @return 弹窗广告数据
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getMainPopup")
    suspend fun getMainPopup(@Body body: RequestBody): CDHttpRespData<PopupAdPage>

    /**
     * 获取会员信息
     * @param body 请求参数
     * @return 会员数据
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getVipsMembership")
    suspend fun getVipsMembership(@Body body: RequestBody): CDHttpRespData<VipsMembershipPage>

    /**
     * 获取VIP任务
     * @param body 请求参数
     * @return VIP任务列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getVipTask")
    suspend fun getVipTask(@Body body: RequestBody): CDHttpRespData<VipTaskPage>

    /**
     * 领取VIP任务奖励
     * @param body 请求参数
     * @return 任务奖励领取结果
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/collectVipTaskReward")
    suspend fun collectVipTaskReward(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 获取书架顶部推荐内容
     * @param body 请求参数
     * @return 书架顶部推荐数据
     */
    @CDResponseAnnotation
    @POST("c3/v1/activities/getBookshelfRecommendInfo")
    suspend fun getBookshelfRecommendInfo(@Body body: RequestBody): CDHttpRespData<BookshelfTopAdPage>
}
