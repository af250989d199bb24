/*
 * Fetches coupon data by sending a request body built without parameters through a lazily created
 * CouponApi service, with ReaderHttpRequest.httpExecute wrapping the reply in a RequestResult.
 */
package com.tormelin.ereader.repository

import app.api.CouponApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CouponPage

class CouponRepository : BaseRepository() {

    /**
     * 优惠券接口
     */
    private val mCouponApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Built on first access and reused by later calls.
        CDHttpRequest.getApiService(CouponApi::class.java)
    }

    /**
     * 获取优惠券数据
     */
    suspend fun getCouponPage(): RequestResult<CouponPage> {
        return ReaderHttpRequest.httpExecute {
            mCouponApiService.getCouponInfo(CDHttpRequest.createRequestBody())
        }
    }
}
