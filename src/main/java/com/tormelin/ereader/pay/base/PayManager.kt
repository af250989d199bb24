package com.tormelin.ereader.pay.base

import android.app.Activity
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.HttpResult
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.core.kt.coroutine.AppCoroutineScopes
import com.tormelin.ereader.pay.base.impl.PayChannel
import com.tormelin.ereader.pay.base.impl.PayCreateOrderResult
import com.tormelin.ereader.pay.base.impl.PayItem
import com.tormelin.ereader.pay.base.impl.PayOrder
import com.tormelin.ereader.pay.base.impl.PayConfigCategory
import com.tormelin.ereader.pay.base.impl.RechargeSignCardItemListPage
import com.tormelin.ereader.pay.base.impl.RechargeVipsCardItemListPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PayManager {
    private var loading = false

    private var userId: String = ""
    private var userName: String = ""
    private var sessionKey: String = ""

    private var orders = ArrayList<PayOrder>()

    fun getOrders(): ArrayList<PayOrder> {
        return orders
    }

    fun setLoading(value: Boolean) {
        loading = value
    }

    fun initCachedPayConfig() {
        AppCoroutineScopes.createIoScope().launch {
            decodePayConfig(readCachedContent())
        }
    }

    fun hasOrders(): Boolean {
        return orders.isNotEmpty()
    }

    fun findOrderById(id: Long): PayOrder? {
        if (orders.isEmpty()) {
            return null
        }

        if (id == PaySdkConfig.getMerchantId()) {
            return orders.firstOrNull {
                it != null && it.id == PaySdkConfig.getMerchantId()
            }
        }

        return orders.firstOrNull {
            it.id == id
        }
    }

    fun getOrdersById(id: Long): ArrayList<PayChannel> {
        val order = findOrderById(id) ?: return arrayListOf()
        return order.orders
    }

    fun findOrderByState(state: Int): PayChannel? {
        val orders = getOrdersById(PaySdkConfig.getMerchantId())
        return orders.find {
            it != null && it.state == state
        }
    }

    fun findOrderByStateAndType(state: Int, payType: Int): PayItem? {
        for (channel in getOrdersById(PaySdkConfig.getMerchantId())) {
            if (channel == null || channel.state != state) {
                continue
            }
            val items = channel.items
            if (items.isNullOrEmpty()) {
                continue
            }
            // -1 accepts the first item of the matching channel
            if (payType == -1) {
                return items[0]
            }
            items.find {
                it.type == payType
            }?.let { return it }
        }
        return null
    }

    suspend fun requestPayConfig() = withContext(Dispatchers.IO) {
        // 尝试从缓存获取配置数据
        if (decodePayConfig(readCachedContent())) {
            return@withContext true
        }

        // 尝试从网络获取配置，联网失败返回false

        // 获取密钥
        val result1 = getRandomKey()
        if (result1.isNotEmpty() && saveRandomKey(result1)) {
            val result2 = getConfigBase64Content()
            // 解密后入缓存
            if (result2.isNotEmpty()) {
                if (decodePayConfig(result2)) {
                    writeCachedContent(result2)
                    return@withContext true
                }
            }
        }
        return@withContext false
    }

    private suspend fun getRandomKey() = withContext(Dispatchers.IO) {
        return@withContext ApiService.getPayService().getRandomStr()
    }

    private suspend fun getConfigBase64Content() = withContext(Dispatchers.IO) {
        val path = encodeSafeUrl(EncryptUtil.getPaySecretContent(EncryptUtil.KEY_CONFIG_FILE_URL))
        return@withContext HttpDns.visit {
            val url = HttpDns.getInstance().appendHostIfNeeded(path, "http")
            if (TextUtils.isEmpty(url)) {
                return@visit ""
            }

            val responseBody = ApiService.getPayService().getConfigFileContent(encodeSafeUrl(url))
            if (responseBody.isNullOrEmpty()) {
                HttpDns.getInstance().addBadIp(url)
                return@visit ""
            }
            return@visit responseBody
        }
    }

    private fun readCachedContent(): String {
        return try {
            val cache = CacheManager.getCache(CDApplication.getContext(), "")
            cache?.getString("content") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun writeCachedContent(content: String?) {
        try {
            val cache = CacheManager.getCache(CDApplication.getContext(), "")
            cache?.put("content", content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun decodePayConfig(content: String) = withContext(Dispatchers.IO) {
        if (content.isEmpty()) {
            return@withContext false
        }
        try {
            PaySdkConfig.load(content)
            return@withContext true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        false
    }

    private suspend fun saveRandomKey(key: String) = withContext(Dispatchers.IO) {
        if (key.isEmpty()) {
            return@withContext false
        }
        sessionKey = key
        true
    }

    suspend fun createPayOrder(
        requestType: Int,
        itemId: Int,
        shopItemId: Int,
        payType: Int,
        orderPrice: String,
        productId: String,
        extra: String,
        source: String
    ): PayCreateOrderResult? = withContext(Dispatchers.IO) {
        return@withContext ApiService.getPayService().createPayOrder(
            itemId,
            shopItemId,
            payType,
            orderPrice,
            productId,
            extra,
            source
        )
    }

    private fun encodeSafeUrl(value: String): String {
        return value.replace("+", "~").replace("/", "@").replace("=", "$")
    }

    fun createOrder(
        routerPath: String,
        activity: Activity,
        itemId: String,
        shopItemId: String,
        orderPrice: String,
        payCreateOrderResult: PayCreateOrderResult,
        payListener: PayListener?
    ) {
        try {
            val dispatcher = ARouter.getInstance().build(routerPath).navigation() as IPayInstance?
            if (dispatcher != null) {
                dispatcher.createOrder(
                    activity,
                    itemId,
                    shopItemId,
                    orderPrice,
                    payCreateOrderResult,
                    payListener
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun getRechargeCoinList(): HttpResult<PayConfigCategory> = withContext(Dispatchers.IO) {
        return@withContext ApiService.getPayService().getRechargeCoinList()
    }

    suspend fun getRechargeSignCardList(): HttpResult<RechargeSignCardItemListPage> = withContext(Dispatchers.IO) {
        return@withContext ApiService.getPayService().getRechargeSignCardItemList()
    }

    suspend fun getRechargeVipsCardItemList(): HttpResult<RechargeVipsCardItemListPage> = withContext(Dispatchers.IO) {
        return@withContext ApiService.getPayService().getRechargeVipsCardItemList()
    }
}
