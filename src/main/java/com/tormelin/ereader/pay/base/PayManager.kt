/*
 * Loads the pay config, a Base64-encoded JSON array of merchandise, from a local cache or else
 * from the server, decodes it into merchandiseList and caches only content that decodes. Lookups
 * by pay code and pay type read only the first merchandise of that list, so they return null until
 * a config has been decoded. Order creation and the cancellation offer post their parameters
 * through one lazily built service, and pay() resolves a provider by router path and hands it the
 * created order and the callback.
 */
package com.tormelin.ereader.pay.base

import android.app.Activity
import android.util.Base64
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.pay.base.impl.PayConfigCategory
import com.tormelin.ereader.pay.base.impl.PayConfigChannel
import com.tormelin.ereader.pay.base.impl.PayConfigMerchandise
import com.tormelin.ereader.pay.base.impl.PayCreateOrderResult
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.pay.base.model.RechargeDetainmentInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The pay config (merchandise → categories → channels, as the server lists them), server orders, and the hand-off of
 * an order to the provider registered under a router path.
 */
object PayManager {
    private var loading = false

    /** The config as last received (Base64 of its JSON), kept for error reports. */
    var cachedBase64PayConfigContent: String = ""
        private set

    /**
     * Empty until a decode succeeds, then replaced whole by each later successful decode, never
     * edited in place.
     */
    var merchandiseList: ArrayList<PayConfigMerchandise> = ArrayList()
        private set

    /**
     * A failed decode never assigns an empty list, so once true this stays true.
     */
    val isPayConfigPrepared: Boolean
        get() = merchandiseList.isNotEmpty()

    /**
     * Built once on first use; the synchronized lazy lets callers on different threads share that
     * single instance.
     */
    private val payService: PayApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(PayApiService::class.java)
    }

    fun setLoading(value: Boolean) {
        loading = value
    }

    /**
     * Returns true or false; while the cached content still decodes, the server is not asked at
     * all.
     */
    suspend fun requestPayConfig() = withContext(Dispatchers.IO) {
        // 尝试从缓存获取配置数据
        if (decodePayConfig(readCachedContent())) {
            return@withContext true
        }

        // 尝试从网络获取配置，联网失败返回false
        val result = ReaderHttpRequest.httpExecute { payService.getPayConfig(CDHttpRequest.createRequestBody()) }
        // A failed request or a null value becomes an empty string, which decodePayConfig rejects,
        // so the result is false.
        val content = (result as? RequestResult.Success)?.value ?: ""
        // 解密后入缓存
        if (decodePayConfig(content)) {
            // Only content that decoded into a non-empty list is written, after merchandiseList
            // already holds it.
            writeCachedContent(content)
            return@withContext true
        }
        return@withContext false
    }

    /** The category of the first merchandise with this pay code (3 Alipay, 12 Google, 14 WeChat, 15 H5, 24 Huawei). */
    fun getPayCategoryByCode(code: Int): PayConfigCategory? =
        merchandiseList.firstOrNull()?.categoryList?.firstOrNull { it.code == code }

    /** The channel of that category with this pay type, or its first channel for -1. */
    fun getPayChannelItemByPayCodeType(code: Int, payType: Int): PayConfigChannel? {
        // A missing category or a null channel list both give null.
        val channels = getPayCategoryByCode(code)?.channelList ?: return null
        // For example, payType 2 with channels of types 1 and 2 picks the second; if none has type
        // 2 the result is null.
        return if (payType == -1) channels.firstOrNull() else channels.firstOrNull { it.payType == payType }
    }

    private fun readCachedContent(): String {
        return try {
            // The cache name and the "content" key must match those in writeCachedContent, or
            // cached configs are never found.
            val cache = CacheManager.getCache(CDApplication.CONTEXT, "payConfig")
            // A read failure yields an empty string, which counts as a cache miss.
            cache.getString("content") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun writeCachedContent(content: String?) {
        try {
            val cache = CacheManager.getCache(CDApplication.CONTEXT, "payConfig")
            // A failed write is only logged; the next request then falls back to the server.
            cache.put("content", content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun decodePayConfig(content: String) = withContext(Dispatchers.IO) {
        if (content.isEmpty()) {
            return@withContext false
        }
        try {
            // Malformed Base64 throws here and is caught below, giving false and leaving the
            // previous list in place.
            val json = String(Base64.decode(content, Base64.DEFAULT), Charsets.UTF_8)
            // Gson gives null for JSON "null"; both null and an empty array are rejected.
            val list: ArrayList<PayConfigMerchandise>? =
                Gson().fromJson(json, object : TypeToken<ArrayList<PayConfigMerchandise>>() {}.type)
            if (!list.isNullOrEmpty()) {
                // Both fields are set together, so the Base64 kept for reports always belongs to
                // the list in use.
                merchandiseList = list
                cachedBase64PayConfigContent = content
                return@withContext true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        false
    }

    /** Creates the order on the server; null when the server refuses it or cannot be reached. */
    suspend fun createOrder(
        payType: Int,
        payId: Int,
        payConfigId: Int,
        itemId: String,
        shopItemId: String,
        orderPrice: String,
        couponId: String,
        paySource: String,
        gamePackage: String
    ): PayCreateOrderResult? = withContext(Dispatchers.IO) {
        val params = hashMapOf<String, Any>(
            "PayType" to payType, "PayId" to payId, "PayConfigId" to payConfigId, "ItemId" to itemId,
            "ShopItemId" to shopItemId, "OrderPrice" to orderPrice, "CouponId" to couponId,
            "PaySource" to paySource, "GamePackage" to gamePackage
        )
        val result = ReaderHttpRequest.httpExecute { payService.createPayOrder(CDHttpRequest.createRequestBody(params)) }
        (result as? RequestResult.Success)?.value
    }

    /** Hands the order to the provider under routerPath; a path with no provider fails at once. */
    fun pay(routerPath: String, activity: Activity, item: PayRequestItem, order: PayCreateOrderResult, callback: IPayCallback) {
        val dispatcher = try {
            // A registered object that is not an IPayInstance throws ClassCastException, caught
            // below as if nothing were registered.
            ARouter.getInstance().build(routerPath).navigation() as IPayInstance?
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (dispatcher == null) {
            // The router path is passed as the message so the caller can tell which provider was
            // missing.
            callback.failed(PayConstants.ERROR_CODE_NOT_INSTALLED, routerPath)
            return
        }
        // From here the provider alone reports success or failure through the callback.
        dispatcher.pay(activity, item, order, callback)
    }

    /** The server's offer after a cancelled payment (c3/v1/pay/getChargeReturn); null value = no offer. */
    suspend fun getRechargeDetainment(
        shopItemId: String,
        price: String,
        couponId: String,
        pageSource: String,
        bookId: String,
        activityId: String
    ): RequestResult<RechargeDetainmentInfo?> = withContext(Dispatchers.IO) {
        val params = hashMapOf<String, Any>(
            "ShopItemId" to shopItemId, "Price" to price, "CouponId" to couponId,
            "PageSource" to pageSource, "BookId" to bookId, "ActivityId" to activityId
        )
        // The whole RequestResult is returned, so the caller can tell a failed request from a
        // success with no offer.
        ReaderHttpRequest.httpExecute { payService.getRechargeDetainment(CDHttpRequest.createRequestBody(params)) }
    }
}
