/*
 * Defines the contract each reporting backend implements. It has a generic reportEvent, separate
 * hooks for recharge items, recharge success, Google Play receipts and third-channel data, and
 * shared event-key constants that callers pass as eventKey.
 */
package com.tormelin.ereader.report.base

abstract
class IReportInstance {
    /**
     * ReportManager's fixed methods send BuyOneChapter, Comment, OpenRechargePage,
     * ClickRechargeBtn, OpenReadingPage and SignIn from these keys, each with value 6.
     */
    companion object {
        /**
         * Each flag is a distinct single bit, so several can be combined with or and tested with
         * and.
         */
        const val FLAG_FIREBASE_REPORT_ENABLE = 0x0002
        const val FLAG_FACEBOOK_REPORT_ENABLE = 0x0004
        const val FLAG_TIKTOK_REPORT_ENABLE = 0x0008
        const val FLAG_KOCHAVA_REPORT_ENABLE = 0x0010

        /**
         * 对应badge【Launch】
         */
        const val EVENT_KEY_LAUNCH = "Launch"

        /**
         * 对应badge【OpenRechargePage】, 进入充值页面
         */
        const val EVENT_KEY_OPEN_RECHARGE_PAGE = "OpenRechargePage"

        /**
         * 对应badge【ClickRechargeBtn】, 触发充值操作
         */
        const val EVENT_KEY_CLICK_RECHARGE_BTN = "ClickRechargeBtn"

        /**
         * 对应badge【ClickRechargeItem_】, 点选充值商品
         */
        const val EVENT_KEY_CLICK_RECHARGE_ITEM = "ClickRechargeItem_"

        /**
         * 对应badge【ClickNewRechargeItem】, 点选充值商品
         */
        const val EVENT_KEY_CLICK_NEW_RECHARGE_ITEM = "ClickNewRechargeItem"

        /**
         * 对应badge【RechargeSuccess_】, 充值成功
         */
        const val EVENT_KEY_RECHARGE_SUCCESS = "RechargeSuccess_"


        /**
         * 对应badge【OpenReadingPage】, 进入阅读页面
         */
        const val EVENT_KEY_OPEN_READING_PAGE = "OpenReadingPage"

        /**
         * 对应badge【BuyOneChapter】, 完成一个章节的付费
         */
        const val EVENT_KEY_BUY_ONE_CHAPTER = "BuyOneChapter"

        /**
         * 对应badge【Comment】, 评论
         */
        const val EVENT_KEY_COMMENT = "Comment"

        /**
         * 对应badge【AddToBookshelf】, 加入书架
         */
        const val EVENT_KEY_ADD_TO_BOOKSHELF = "AddToBookshelf"

        /**
         * 对应badge【SignIn】, 签到
         */
        const val EVENT_KEY_SIGN_IN = "SignIn"

        /**
         * 对应badge【SpendCoins】, 消耗点币
         */
        const val EVENT_KEY_SPEND_COINS = "SpendCoins"

        /**
         * 对应badge【ChapterCountSix】, 6+章阅读
         */
        const val EVENT_KEY_CHAPTER_COUNT_SIX = "ChapterCountSix"
    }

    /**
     * 上报事件
     * @param eventKey 参考badge事件内容
     */
    abstract fun reportEvent(
        eventKey: String?,
        params: MutableMap<String, String?> = HashMap(),
        value: Int = 30,
    )

    /**
     * It takes no arguments, so any data an implementation sends for the third channel must come
     * from its own state.
     */
    abstract fun reportThirdChannel()


    /**
     * Recharge-item and recharge-success have their own methods rather than going through
     * reportEvent, so each implementation decides how the id is reported.
     */
    abstract fun clickRechargeItem(itemId: String?)
    abstract fun rechargeSuccess(orderId: String?)


    /**
     * 调用上报谷歌支付收据
     */
    abstract fun googlePlayPurchase(
        isSuccess: Boolean,
        outTradeNo: String?,
        orderId: String?,
        purchaseToken: String?,
        currencyCode: String?,
        priceText: String,
        priceAmount: String?,
        coinId: String?,
        priceAmountMicros: Long
    )
}
