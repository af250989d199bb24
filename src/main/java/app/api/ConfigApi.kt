/*
 * Declares the Retrofit endpoints for the default deep link, bottom navigation tabs,
 * reading-background operations and purchase list, the font list and a common log upload. Each is
 * a suspend POST with a caller-built RequestBody.
 */
package app.api

import retrofit2.http.POST as ApiPath
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.ReadBackgroundPage

import okhttp3.RequestBody

/**
 * operate and commonLog declare CDHttpRespData<Any>, so their payloads arrive untyped and callers
 * need a cast to read any data. The other four decode into their own model types.
 */
interface ConfigApi {
    //获取默认跳转链接
    @ApiPath("c3/v1/config/getDefaultDeepLink")
    @CDResponseAnnotation
    suspend fun getDefaultDeepLink(@Body body: RequestBody): CDHttpRespData<DefaultDeepLinkInfo>

    //获取底部Tab信息
    @ApiPath("c3/v1/bookMall/getBottomNavList")
    @CDResponseAnnotation
    suspend fun getBottomNavList(@Body body: RequestBody): CDHttpRespData<MainBottomTabPage>

    // 阅读背景操作
    @ApiPath("c3/v1/readBackground/operate")
    @CDResponseAnnotation
    suspend fun operate(@Body body: RequestBody): CDHttpRespData<Any>

    //获取背景购买列表
    @ApiPath("c3/v1/readBackground/getBuyList")
    @CDResponseAnnotation
    suspend fun getBuyList(@Body body: RequestBody): CDHttpRespData<ReadBackgroundPage>

    // 获取字体列表
    @ApiPath("c3/v1/config/getFontList")
    @CDResponseAnnotation
    suspend fun getFontList(@Body body: RequestBody): CDHttpRespData<FontResultPage>

    // 上报通用日志
    @ApiPath("c3/v1/common/commonLog")
    @CDResponseAnnotation
    suspend fun commonLog(@Body body: RequestBody): CDHttpRespData<Any>
}
