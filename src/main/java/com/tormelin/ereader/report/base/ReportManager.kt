/*
 * Broadcasts reporting calls to every registered IReportInstance in registration order. Named
 * methods either send a fixed event key with value 6 or forward to the instance's dedicated hook.
 * The generic reportEvent drops null or blank keys and defaults the value to 30. Each instance
 * call has its own try, so a throw is printed and the remaining instances still run; instances
 * must be registered before events are sent, since nothing is queued.
 */
package com.tormelin.ereader.report.base

/**
 * 上报管理类
 */
object ReportManager {
    /**
     * Held in registration order with no duplicates; it only grows, since nothing here removes an
     * instance.
     */
    private val mReportInstanceList = ArrayList<IReportInstance>()

    /**
     * 购买单个章节
     */
    fun buyOneChapterSuccess() {
        for (reportInstance in mReportInstanceList) {
            try {
                // A fresh empty map is built for each instance, so entries one backend adds cannot
                // reach the next.
                reportInstance.reportEvent(IReportInstance.EVENT_KEY_BUY_ONE_CHAPTER, HashMap(), 6)
            } catch (e: Throwable) {
                // Throwable, not just Exception, is caught, so errors thrown by a backend also
                // stay inside this loop.
                e.printStackTrace()
            }
        }
    }

    /**
     * 评论
     */
    fun comment() {
        for (reportInstance in mReportInstanceList) {
            try {
                reportInstance.reportEvent(IReportInstance.EVENT_KEY_COMMENT, HashMap(), 6)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 进入充值页面
     */
    fun openRechargePage() {
        for (reportInstance in mReportInstanceList) {
            try {
                reportInstance.reportEvent(IReportInstance.EVENT_KEY_OPEN_RECHARGE_PAGE, HashMap(), 6)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 触发充值
     */
    fun clickRechargeBtn() {
        for (reportInstance in mReportInstanceList) {
            try {
                reportInstance.reportEvent(IReportInstance.EVENT_KEY_CLICK_RECHARGE_BTN, HashMap(), 6)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 点选商品
     */
    fun clickRechargeItem(itemId: String?) {
        for (reportInstance in mReportInstanceList) {
            try {
                // itemId is passed through unchanged, null included; turning it into an event is
                // left to each instance.
                reportInstance.clickRechargeItem(itemId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 进入阅读页面
     */
    fun openReadingPage() {
        for (reportInstance in mReportInstanceList) {
            try {
                reportInstance.reportEvent(IReportInstance.EVENT_KEY_OPEN_READING_PAGE, HashMap(), 6)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     *充值成功
     */
    fun rechargeSuccess(orderId: String?) {
        for (reportInstance in mReportInstanceList) {
            try {
                reportInstance.rechargeSuccess(orderId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 签到
     */
    fun signIn() {
        for (reportInstance in mReportInstanceList) {
            try {
                reportInstance.reportEvent(IReportInstance.EVENT_KEY_SIGN_IN, HashMap(), 6)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 调用上报谷歌支付收据
     */
    fun googlePlayPurchase(
        isSuccess: Boolean,
        outTradeNo: String?,
        orderId: String?,
        purchaseToken: String?,
        currencyCode: String?,
        priceText: String,
        priceAmount: String?,
        coinId: String?,
        priceAmountMicros: Long,
    ) {
        for (reportInstance in mReportInstanceList) {
            try {
                // All nine arguments are forwarded as given, including isSuccess, so failed
                // purchases reach the instances too.
                reportInstance.googlePlayPurchase(isSuccess, outTradeNo, orderId, purchaseToken, currencyCode,
                    priceText, priceAmount, coinId, priceAmountMicros)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun registerReportInstance(reportInstance: IReportInstance) {
        // contains compares with equals, so an instance equal to one already held is ignored.
        if (!mReportInstanceList.contains(reportInstance)) {
            mReportInstanceList.add(reportInstance)
        }
    }

    fun reportEvent(eventKey: String?, params: MutableMap<String, String?> = HashMap(), value: Int = 30) {
        // isNullOrBlank also rejects whitespace-only keys such as " ", so no instance is called
        // for them.
        if (eventKey.isNullOrBlank()) {
            return
        }

        for (reportInstance in mReportInstanceList) {
            try {
                // Unlike in the fixed methods, the caller's params map is the same object for
                // every instance, so changes one instance makes are seen by the next.
                reportInstance.reportEvent(eventKey, params, value)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun reportThirdChannel() {
        for (reportInstance in mReportInstanceList) {
            try {
                reportInstance.reportThirdChannel()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
