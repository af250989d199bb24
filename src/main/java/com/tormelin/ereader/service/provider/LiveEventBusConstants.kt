/*
 * Holds the String keys that name the app's events, covering the reading page, the payment dialog,
 * recharge, the user, ad tasks and the bookshelf. Senders and observers share one constant, so the
 * string value, not the constant name, identifies the event; RESET_PREVIEW_CHAPTER, for example,
 * carries "refreshPreviewChapter". Every value here is distinct, and they must stay that way,
 * because two constants with one value would act as a single key. Each is a const val and is
 * inlined where it is used, so a changed value reaches only the code that is recompiled.
 */
package com.tormelin.ereader.service.provider

/**
 * Holds no state: every member is a compile-time constant, so reading one does not initialize this
 * object at run time.
 */
object LiveEventBusConstants {

    /**
     * 评论状态改变
     */
    const val COMMENT_CHANGED = "commentChanged"

    /**
     * 刷新阅读界面
     */
    const val REFRESH_READ_PAGE_UI = "refreshReadPageUI"

    /**
     * 显示试读详情界面
     */
    const val SHOW_SNEAK_PREVIEW_DETAIL_DESC_VIEW = "showSneakPreviewDetailDescView"

    /**
     * 时间更新了会发送时间消息
     */
    const val TIME_CHANGED = "timeChanged"

    /**
     * 电量更新了发送电量消息
     */
    const val BATTERY_CHANGED = "batteryChanged"

    /**
     * 用户信息改变
     */
    const val USER_CHANGED = "userChanged"

    /**
     * 重加载数据
     */
    const val RELOAD_DATA = "reloadData"

    /**
     * 收到推送消息
     */
    const val PUSH_MESSAGE_RECEIVED = "pushMessageReceived"

    /**
     * 显示自定义服务未读消息提示
     */
    const val SHOW_CUSTOM_SERVICE_UNREAD_TIP = "showCustomServiceTip"

    /**
     * 书架菜单 ==> 显示或隐藏自定义服务入口
     */
    const val BOOKSHELF_TOOLBAR_POPUP_SHOW_CUSTOM_SERVICE = "bookshelfToolbarPopupShowCustomService"

    /**
     * 书架菜单 ==> 编辑书籍
     */
    const val BOOKSHELF_TOOLBAR_POPUP_EDIT = "bookshelfToolbarPopupEdit"

    /**
     * 书架 ==> 看广告任务更新
     */
    const val NOTIFY_BOOKSHELF_WATCH_AD_TASK_UPDATE = "notifyBookshelfWatchAdTaskUpdate"

    /**
     * 阅读界面 ==> 支付弹窗 ==> 显示金币商店界面
     */
    const val READ_PAGE_PAY_HINT_SHOW_COIN_SHOP_VIEW = "readPagePayHintShowCoinShopView"

    /**
     * 阅读界面 ==> 支付弹窗 ==> 购买
     */
    const val READ_PAGE_PAY_HINT_DO_PAY_ITEM = "readPagePayHintDoPayItem"

    /**
     * 阅读界面 ==> 支付弹窗 ==> 打开充值中心
     */
    const val READ_PAGE_PAY_HINT_OPEN_RECHARGE_CENTER = "readPagePayHintOpenRechargeCenter"

    /**
     * 阅读界面 ==> 支付弹窗 ==> 处理 ND action
     */
    const val READ_PAGE_PAY_HINT_HANDLE_ND_ACTION = "readPagePayHintHandleNdAction"

    /**
     * 阅读界面 ==> 支付弹窗 ==> 更新自动批量购买状态
     */
    const val READ_PAGE_UPDATE_AUTO_BULK_BUY_STATUS = "readPageUpdateAutoBulkBuyStatus"

    /**
     * 阅读界面 ==> 支付弹窗 ==> 批量购买
     */
    const val READ_PAGE_PAY_VIEW_BULK_BUY = "readPagePayViewBulkBuy"

    /**
     * 阅读界面 ==> 看广告按钮点击
     */
    const val READ_BOOK_NORMAL_WATCH_AD_CLICK = "readBookNormalWatchAdClick"

    /**
     * 阅读界面 ==> 看广告任务信息点击
     */
    const val READ_PAGE_WATCH_AD_TASK_INFO_CLICK = "readPageWatchAdTaskInfoClick"

    /**
     * 充值取消
     */
    const val RECHARGE_CANCEL = "rechargeCancel"

    /**
     * 充值失败
     */
    const val RECHARGE_FAILED = "rechargeFailed"

    /**
     * 充值成功
     */
    const val RECHARGE_SUCCESS = "rechargeSuccess"


    /**
     * 用户注销成功
     */
    const val USER_LOGOFF_SUCCESS = "userLogoffSuccess"

    /**
     * 更新语种提示的显示
     */
    const val USER_CENTER_CHANGE_LANGUAGE_TIP_VISIBLE = "userCenterChangeLanguageTipVisible"

    /**
     * 从阅读界面发起书籍语种切换调用成功后，发送此事件
     */
    const val APP_LANG_ID_CHANGED_FROM_READ_BOOK = "appLangIdChangedFromReadBook"

    /**
     * 刷新阅读界面视图
     */
    const val INVALIDATE_READ_PAGE_VIEW = "invalidateReadPageView"

    /**
     * 通过coupon解锁本章
     */
    const val UNLOCK_CURRENT_CHAPTER_BY_COUPON = "unlockCurrentChapterByCoupon"

    /**
     * 解锁本章
     */
    const val UNLOCK_CURRENT_CHAPTER = "unlockCurrentChapter"

    /**
     * 刷新当前阅读页视图
     */
    const val INVALIDATE_CURRENT_READ_PAGE_VIEW = "invalidateCurrentReadPageView"

    /**
     * 重新设置预览章节
     */
    const val RESET_PREVIEW_CHAPTER = "refreshPreviewChapter"


    /**
     * 隐藏广告浮窗view
     */
    const val HIDE_USER_ACTIVITY_AD_FLOAT_VIEW = "hideUserActivityAdFloatView"

    /**
     * Unlike most keys here it has no doc comment; as with all of them, the payload sent with it
     * is agreed between sender and observer and is not declared in this object.
     */
    const val CHAPTER_END_AD_LOAD = "chapterEndAdLoad"

    /**
     * webview 激励广告上报成功
     */
    const val WEB_VIEW_WATCH_REWARD_AD_REPORT_SUCCESS = "webViewWatchRewardAdReportSuccess"

    /**
     * 原生页面 激励广告上报成功
     */
    const val WATCH_REWARD_AD_REPORT_SUCCESS = "watchRewardAdReportSuccess"


    /**
     * Differs from WATCH_REWARD_AD_REPORT_SUCCESS by the TargetBookshelf suffix, which gives a
     * reward-ad report success its own key for the bookshelf target.
     */
    const val WATCH_REWARD_AD_REPORT_SUCCESS_TARGET_BOOKSHELF =
        "watchRewardAdReportSuccessTargetBookshelf"

    /**
     * 新人解锁本章
     */
    const val NEWBIE_UNLOCK_CURRENT_CHAPTER = "newbieUnlockCurrentChapter"
}
