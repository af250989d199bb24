/*
 * Declares the pay module's Retrofit calls as suspend functions. The two GET calls take a complete
 * URL from the caller. Each POST call sends a RequestBody built by the caller to a path relative
 * to the Retrofit base URL, and gets back a CDHttpRespData that wraps the model for that endpoint.
 * Orders can be created in two ways: createOrder uses GET on a prepared URL, and createPayOrder
 * uses POST.
 */
package com.tormelin.ereader.pay.base

import retrofit2.http.POST as ApiPath
import retrofit2.http.Body
import retrofit2.http.Url as Query
import retrofit2.http.GET as Renderer

import com.tormelin.component.http.CDHttpRetryInterceptor
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.pay.base.model.CoinShopPage
import com.tormelin.ereader.pay.base.model.DailyCoinsBundlePage
import com.tormelin.ereader.pay.base.impl.PayCreateOrderResult
import com.tormelin.ereader.pay.base.impl.PayHttpRespData
import com.tormelin.ereader.pay.base.model.RechargeCoinItemListPage
import com.tormelin.ereader.pay.base.model.RechargeDetainmentInfo
import com.tormelin.ereader.pay.base.model.RechargeSignCardItemListPage
import com.tormelin.ereader.pay.base.model.RechargeVipsCardItemListPage

import okhttp3.RequestBody

interface PayApiService {
    /**
     * Renderer and Query are GET and Url imported under other names, so contentValues is the whole
     * request URL and the raw body is returned as a String. NeedRetry marks the call for
     * CDHttpRetryInterceptor.
     */
    @Renderer
    @CDHttpRetryInterceptor.NeedRetry
    suspend fun getAsString(
        @Query contentValues: String,
    ): String

    /**
     * This is the same full-URL GET, but the response annotation sets responseObjectToString, and
     * the result is a PayHttpRespData rather than a typed CDHttpRespData.
     */
    @Renderer
    @CDResponseAnnotation(responseObjectToString = true)
    suspend fun createOrder(
        @Query contentValues: String,
    ): PayHttpRespData

    /**
     * ApiPath is POST. The path has no leading slash, so Retrofit resolves it under the base URL's
     * path rather than at the host root.
     */
    @ApiPath("c3/v1/pay/getCoinList")
    @CDResponseAnnotation()
    suspend fun getCoinList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<RechargeCoinItemListPage>

    @ApiPath("c3/v1/pay/getNewCoinList")
    @CDResponseAnnotation()
    suspend fun getCoinShopPage(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<CoinShopPage>

    @ApiPath("c3/v1/pay/getChargeReturn")
    @CDResponseAnnotation()
    suspend fun getRechargeDetainment(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<RechargeDetainmentInfo>

    @ApiPath("c3/v1/pay/getChargeBonus")
    @CDResponseAnnotation()
    suspend fun getDailyCoinsBundlePage(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<DailyCoinsBundlePage>

    @ApiPath("c3/v1/pay/getSignCardList")
    @CDResponseAnnotation()
    suspend fun getSignCardList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<RechargeSignCardItemListPage>

    @ApiPath("c3/v1/pay/getVipsCardList")
    @CDResponseAnnotation()
    suspend fun getVipsCardList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<RechargeVipsCardItemListPage>

    /** The pay config: Base64 of the merchandise list's JSON. */
    @ApiPath("c3/v1/pay/getPayConfig")
    @CDResponseAnnotation()
    suspend fun getPayConfig(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<String>

    @ApiPath("c3/v1/pay/createOrder")
    @CDResponseAnnotation()
    suspend fun createPayOrder(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<PayCreateOrderResult>
}
