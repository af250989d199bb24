/*
 * Turns requests from a web page into native actions: opening reading, book detail, book list, pay
 * and recharge screens, or changing the view that hosts the page. Each bridge callback reads the
 * activity and the ViewHost given at construction. Only readBook uses the IO coroutine scope,
 * where it loads the local read record and then switches to the main thread to start the reader.
 * release() cancels that scope and clears both references, so later callbacks either do nothing or
 * pass a null activity on to the launchers.
 */
package com.tormelin.ereader.web

import androidx.fragment.app.FragmentActivity
import com.tormelin.component.webviewcache.CDWebViewJsBridgeListener
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CDBizJsBridgeHandler(activity: FragmentActivity, host: ViewHost) : CDWebViewJsBridgeListener() {
    /**
     * The constructor arguments are kept in nullable vars so that release() can clear them. Every
     * method reads them through a safe call or hands the possibly-null value to a launcher.
     */
    private var activity: FragmentActivity? = activity
    private var host: ViewHost? = host
    /**
     * Used only by readBook. Once release() sets it to null, later readBook calls launch nothing.
     */
    private var scope: CoroutineScope? =
            CoroutineUtil.ioCoroutineScope("CDBizJsBridgeHandlerCoroutineIO")

    /**
     * Call this when the page goes away. It cancels any readBook that is still loading, so that
     * request's reader is never started, and it detaches the activity and host.
     */
    fun release() {
        scope?.cancel()
        scope = null
        activity = null
        host = null
    }

    override fun unhandledJsBridgeRequest(
            action: String?,
            jsonObj: JSONObject?
    ): HashMap<String, Any>? {
        // Returns null for every action that the overrides below do not cover.
        return null
    }

    override fun ndAction(jsonObj: JSONObject?, action: String?) {
        // Every web action is tagged with from "h5" and watchRewardAdFrom "H5RewardAd" before it
        // goes to NdActionUtil. Nothing runs once the activity is released.
        val extraParams = LocalNdActionExtraParams(from = "h5", watchRewardAdFrom = "H5RewardAd")
        activity?.let {
            NdActionUtil.handleAction(it, action, extraParams)
        }
    }

    override fun openWebView(jsonObj: JSONObject?, url: String?) {
        CDWebViewActivity.Launcher.start(activity, url)
    }

    /**
     * 调用这个方法切换到非web主页。
     */
    override fun showBookshelf() {
        activity?.let {
            MainActivity.openBookshelf(it)
            // After switching the main tab, any activity other than MainActivity finishes itself,
            // while MainActivity stays open.
            if (it !is MainActivity) {
                it.finish()
            }
        }
    }

    /**
     * 调用这个方法切换到非web主页。
     */
    override fun showBookstore() {
        activity?.let {
            // Follows the same rule as showBookshelf: a non-main activity finishes after the
            // switch.
            MainActivity.openBookstore(it)
            if (it !is MainActivity) {
                it.finish()
            }
        }
    }

    /**
     * 打开书籍的阅读页面
     */
    override fun readBook(
            jsonObj: JSONObject?,
            bookId: String?,
            chapterIndex: Int,
            parEnd: Int
    ) {
        // A null bookId returns before anything is launched.
        bookId ?: return
        scope?.launch {
            val bookReadRecord = BookDataManager.getReadRecord(bookId)
            // The first match wins. With chapterIndex 3 and parEnd 5, chapter 3 opens at 5 even
            // when a record exists. With -1 and a record at chapter 7, page 2, the book resumes
            // there. With -1 and no record, it opens at chapter 0, page 0. Only the record case
            // carries a book name.
            val intentData = when {
                chapterIndex > -1 -> {
                    // H5指定了章节时直接打开该章节
                    ReadIntentionData(
                        bookId,
                        "",
                        chapterIndex,
                        parEnd
                    )
                }
                bookReadRecord != null -> {
                    // 否则按本地阅读记录打开
                    ReadIntentionData(
                        bookId,
                        bookReadRecord.bookName,
                        bookReadRecord.chapterIndex,
                        bookReadRecord.chapterPageIndex
                    )
                }
                else -> {
                    ReadIntentionData(
                        bookId,
                        "",
                        0,
                        0
                    )
                }
            }
            // The record lookup ran on the IO scope, so the activity is started on Main.
            // fromExtParam logs the values the page sent, which for -1 differ from the ones
            // actually used.
            withContext(Dispatchers.Main) {
                ReadBookActivity.start(
                    context = activity,
                    data = intentData,
                    from = "WebView",
                    fromExtParam = "从WebView中请求打开书，bookId: $bookId , chapterIndex: $chapterIndex , pageIndex: $parEnd"
                )
            }
        }
    }

    /**
     * 打开书籍详情
     */
    override fun showBookDetail(jsonObj: JSONObject?, bookId: String?) {
        // A null bookId returns without navigating.
        BookDetailActivity.navigator.startWithBook(activity, bookId ?: return)
    }

    override fun showBookList(
            jsonObj: JSONObject?,
            listType: String,
            bookListId: String,
            title: String,
            subTitle: String?,
            tint: Boolean
    ) {
        // Passes title, bookListId and listType in that order, with an empty string as the last
        // argument.
        BookListActivity.start(activity, title, bookListId, listType, "")
    }

    /**
     * 关闭当前窗口
     */
    override fun closePage() {
        host?.close()
    }

    override fun paySubs(
            jsonObj: JSONObject?,
            itemId: String?,
            itemDesc: String?,
            normalPrice: String?,
            discountPrice: String?,
            chargePoint: String?,
            enter: String?,
            ndPrivilege: String?,
            ndFlashType: String?,
            discount: Int
    ) {
        // A null itemId or normalPrice becomes an empty string in the request.
        PayBizManager.pay(activity, PayRequestItem(0, itemId ?: "", "", normalPrice ?: ""))
    }

    override fun pay(
            jsonObj: JSONObject?,
            itemId: String?,
            itemDesc: String?,
            normalPrice: String?,
            ndPrivilege: String?
    ) {
        // An empty or null itemId opens the recharge screen (the coin shop for coin-shop users) instead of a specific
        // recharge item.
        if (itemId.isNullOrEmpty()) {
            PayBizManager.startRecharge(activity, 0)
        } else {
            // couponId is fixed to "0", and ndPrivilege becomes paySource, with "" used for null.
            PayBizManager.pay(activity, PayRequestItem(0, itemId, "", normalPrice ?: "", couponId = "0", paySource = ndPrivilege ?: ""))
        }
    }

    /**
     * 界面上用vip购买按钮，弹出【开通vip会员】框
     */
    override fun showVipPayView(jsonObj: JSONObject?, vipType: Int) {
        // Without a logged-in user nothing is shown. Coin-shop users get CoinShopActivity whatever
        // vipType is, and everyone else gets the VIP dialog for that vipType.
        val user = UserManager.user ?: return
        if (user.isCoinShopUser()) {
            CoinShopActivity.start(activity)
        } else {
            activity?.let {
                VipsBuyDialogFragment
                        .newInstance(vipType)
                        .show(it.supportFragmentManager, "vipsBuyDialogFragment")
            }
        }
    }

    /**
     * 调用此方法打开等级特权界面
     */
    override fun showVipMembership() {
        VipsMembershipActivity.start(activity)
    }

    /**
     * 调用此方法跳转到做任务界面
     */
    override fun showVipTask() {
        VipTaskActivity.start(activity)
    }

    /**
     * 调用此方法跳转到积分中心界面
     */
    override fun showPointsCenter() {
        // Opens the welfare center URL in a new web activity.
        CDWebViewActivity.Launcher.start(activity, AppBizUtils.getWelfareCenterUrl())
    }

    /**
     * 调用这个方法显示【充值币】
     */
    override fun showRechargeCoin() {
        // The tab of the recharge screen: 0 is coin, 1 is sign card and 2 is VIP card; coin-shop users get the coin shop.
        PayBizManager.startRecharge(activity, 0)
    }

    /**
     * 调用这个方法显示【充值签到卡】
     */
    override fun showRechargeSignCard() {
        PayBizManager.startRecharge(activity, 1)
    }

    /**
     * 调用这个方法显示【充值vip卡】
     */
    override fun showRechargeVipsCard() {
        PayBizManager.startRecharge(activity, 2)
    }

    /**
     * 隐藏标题栏或者显示标题栏
     */
    override fun nativeTitleBarVisible(hidden: Boolean): Boolean {
        // The page sends a hidden flag but the host takes a visible one, so hidden = true calls
        // updateTitleBarVisible(false). Without a host, false is returned to the page.
        return host?.updateTitleBarVisible(!hidden) ?: false
    }

    /**
     * 开启原生的下拉刷新功能
     */
    override fun enableNativePullToRefresh() {
        // Has no effect after release().
        host?.setPullToRefreshEnabled(true)
    }

    /**
     * 禁用原生的下拉刷新功能
     */
    override fun disableNativePullToRefresh() {
        host?.setPullToRefreshEnabled(false)
    }

    /**
     * Implemented by the owner of the page view. These three calls are the only ones the handler
     * makes on it.
     */
    interface ViewHost {

        fun close()

        fun setPullToRefreshEnabled(enabled: Boolean)

        /**
         * Its result is passed back unchanged by nativeTitleBarVisible.
         */
        fun updateTitleBarVisible(visible: Boolean): Boolean
    }
}
