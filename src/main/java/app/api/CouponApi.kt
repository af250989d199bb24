/*
 * Declares a single Retrofit POST endpoint, c3/v1/coupon/couponInfo, which sends the caller's body
 * and returns CouponPage inside CDHttpRespData.
 */
package app.api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CouponPage

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * The body is a raw okhttp RequestBody, so Retrofit sends it unconverted and the caller must set
 * its content and media type.
 */
interface CouponApi {
    /**
     * 获取我的優惠券/禮券
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/coupon/couponInfo")
    suspend fun getCouponInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<CouponPage>
}
