/*
 * Parses "ndaction:name(params)" strings into NDAction objects and runs them. parseAction splits
 * off the action name, lowercases it and reads the parameters as URI query pairs. handleAction and
 * createAction then pass the action to dispatch, which opens the screen, pay flow, dialog or web
 * page the name stands for. handleAction also opens plain http strings in the in-app web view, and
 * sends watchrewardad to a separate rewarded-ad path. The object keeps no state; each call works
 * only from the string and activity it is given.
 */
package com.tormelin.ereader.util

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.tormelin.ereader.model.LocalAdMobRewardedAd
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.pay.RechargeActivity
import com.tormelin.ereader.pay.base.model.PayRequestItem
import app.data.ReadRecordEntity
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader.web.CDWebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NdActionUtil {
    /**
     * Returns null for blank text, text without the "ndaction:" prefix, an empty name or any
     * exception. Only the action name is lowercased; parameter keys keep their case.
     */
    fun parseAction(ndActionStr: String): NDAction? {
        var ndActionStr = ndActionStr
        if (!ndActionStr.isBlank() && ndActionStr.startsWith("ndaction:")) {
            try {
                // When the first comma comes before the first ")", the text from that comma up to
                // ")" is cut, so "ndaction:readonline(bookid=5,7)" becomes
                // "ndaction:readonline(bookid=5)". watchrewardad is left alone because its
                // adunitid value is a list separated by commas.
                if (ndActionStr.contains(",") && !ndActionStr.substring(9).substringBefore('(').trim().equals("watchrewardad", ignoreCase = true)) {
                    val index = ndActionStr.indexOf(")")
                    val comma = ndActionStr.indexOf(",")
                    if (comma < index) {
                        ndActionStr = ndActionStr.substring(
                            0,
                            comma
                        ) + ndActionStr.substring(index)
                    }
                }
                // 9 is the length of "ndaction:". The rest is trimmed of spaces and control
                // characters.
                val actionStr: String = ndActionStr.substring(9).trim { it <= ' ' }
                val leftBraceIndex: Int = actionStr.indexOf('(')
                val rightBraceIndex: Int = actionStr.lastIndexOf(')')
                var actionName = ""
                var actionParams = ""
                // Name is the text before the first "(", params the text up to the last ")". "(x)"
                // has its "(" at index 0, so the name stays empty and the method returns null.
                if (leftBraceIndex > 0 && rightBraceIndex > 0 && rightBraceIndex > leftBraceIndex) {
                    actionName = actionStr.substring(0, leftBraceIndex).lowercase().trim { it <= ' ' }
                    actionParams = actionStr.substring(leftBraceIndex + 1, rightBraceIndex)
                }

                if (actionName.isBlank()) {
                    return null
                }
                // Params without a query part are parsed against a placeholder host
                val uri = Uri.parse(
                    if (!actionParams.contains("?")
                        && !actionParams.startsWith("http")
                    ) "https://www.baidu.com?$actionParams" else actionParams
                )
                // Android's Uri gives decoded values and, for a repeated key, only the first.
                // Blank keys are skipped, and a failure on one key is printed while the others are
                // still read.
                val parsedActionParamsMap: HashMap<String, String> = HashMap()
                val queryParameterNames = uri.queryParameterNames
                for (key in queryParameterNames) {
                    if (key.isNullOrBlank()) {
                        continue
                    }
                    try {
                        val value = uri.getQueryParameter(key)
                        if (value != null) {
                            parsedActionParamsMap[key] = value
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                val pageEvent = NDAction(actionName, actionParams, parsedActionParamsMap, "")
                return pageEvent
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }

    /**
     * 处理动作
     */
    fun handleAction(
        activity: FragmentActivity?,
        ndActionStr: String?,
        extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()
    ): Boolean {
        // Returns false for a missing activity or blank text, and when parsing fails. It returns
        // true once a web page, an ad load or dispatch has started, even if dispatch did not know
        // the name.
        if (activity == null || ndActionStr.isNullOrBlank()) {
            return false
        }
        // "https" also starts with "http", so every web address opens without parsing.
        if (ndActionStr.startsWith("http") || ndActionStr.startsWith("https")) {
            CDWebViewActivity.start(activity, ndActionStr)
            return true
        }
        val action = parseAction(ndActionStr)
        if (action == null) {
            return false
        }
        if (!ndActionStr.startsWith("ndaction:")) {
            return false
        }
        // The name is already lowercased, so "WatchRewardAd" also matches.
        if (action.actionName == "watchrewardad") return watchRewardAd(activity, action, extraParams)
        dispatch(activity, action, extraParams.from)
        return true
    }

    /**
     * Loads and shows the rewarded ad the action names (obtaintype, adunitid list, admobconfigid, bookid, chapterid);
     * AdMobAdsUtils reports the reward to the server once it is earned.
     */
    private fun watchRewardAd(activity: FragmentActivity, action: NDAction, extraParams: LocalNdActionExtraParams): Boolean {
        val params = action.parsedActionParamsMap
        // Missing keys become "". adunitid "a,,b" gives the unit list [a, b], with blank pieces
        // dropped.
        val ad = LocalAdMobRewardedAd(params["advertise"] ?: "", params["obtaintype"] ?: "", params["taskid"] ?: "",
            params["admobconfigid"] ?: "", ArrayList((params["adunitid"] ?: "").split(",").filter { it.isNotBlank() }),
            params["bookid"] ?: "", params["chapterid"] ?: "")
        AdMobAdsUtils.loadRewardAd(activity, ad, 0, params, object : AdMobAdsUtils.RewardAdCallback {
            override fun onRewardedAdLoaded(Ad: RewardedAd) =
                AdMobAdsUtils.showRewardAd(Ad, Ad.adUnitId, activity, ad, params, extraParams)

            // A failed ad load does nothing, and the method still returns true.
            override fun onRewardedAdFailed(adError: LoadAdError?) {}
        }, extraParams)
        return true
    }

    /**
     * Runs an nd action this util knows and returns it; null when it is not one, so the caller
     * routes it itself.
     */
    fun createAction(activity: FragmentActivity?, ndActionStr: String): NDAction? {
        // Plain http strings fail parseAction, and watchrewardad reaches dispatch's else branch,
        // so both give null here. A null activity also gives null.
        val action = parseAction(ndActionStr) ?: return null
        if (activity == null || !dispatch(activity, action, "")) return null
        return action
    }

    /**
     * 每个动作执行逻辑
     */
    private fun dispatch(
        activity: FragmentActivity,
        action: NDAction,
        from: String
    ): Boolean {
        // Each branch reads its own keys from parsedActionParamsMap. toweb and toinweb instead use
        // the raw text between the parentheses as the address. An unknown name returns false and
        // does nothing.
        when (action.actionName) {
            "rechargecoin" -> rechargeCoin(activity, action)
            "toviptask" -> openVipTask(activity)
            "tocheckincard" -> checkInCard(activity, action)
            "tovip" -> openVipMembership(activity)
            "tobooklist" -> openBookList(activity, action)
            "tobookdetail" -> openBookDetail(activity, action)
            "readonline" -> readOnline(activity, action, from)
            "readmsg" -> openConversation(activity, action)
            "showvippayview" -> showVipPayView(activity, action)
            "talktoxiaoan" -> openXiaoAnConversation(activity, action)
            "toweb", "toinweb" -> CDWebViewActivity.start(activity, action.actionParams)
            else -> return false
        }
        return true
    }

    private fun openBookDetail(
        activity: FragmentActivity,
        action: NDAction
    ) {
        // A missing bookid becomes "", so missing and blank both return without opening anything.
        val bookId = action.parsedActionParamsMap["bookid"] ?: ""
        if (bookId.isNullOrBlank()) {
            return
        }
        BookDetailActivity.startWithBook(
            activity,
            bookId
        )
    }

    private fun openBookList(activity: FragmentActivity, action: NDAction) {
        val channel = action.parsedActionParamsMap["channel"] ?: ""
        val ttl = action.parsedActionParamsMap["title"] ?: ""
        val bookListId = action.parsedActionParamsMap["id"]
        val tp = action.parsedActionParamsMap["type"]
        val isViparea = action.parsedActionParamsMap["isviparea"] ?: ""
        // id and type are required; title and channel fall back to "".
        if (bookListId.isNullOrBlank() || tp.isNullOrBlank()) {
            return
        }

        // Any non-blank value other than "0" marks the VIP area, so "1" is true and "" or "0" are
        // false.
        val isVipArea = !isViparea.isNullOrBlank() && isViparea != "0"
        BookListActivity.start(
            activity,
            ttl,
            bookListId,
            tp,
            channel,
            isVipArea
        )
    }

    private fun readOnline(
        activity: FragmentActivity,
        action: NDAction,
        from: String
    ) {
        val bookId = action.parsedActionParamsMap["bookid"] ?: ""
        val chapterIndex = action.parsedActionParamsMap["chapterindex"] ?: ""
        val chapterPageIndex = action.parsedActionParamsMap["pageindex"] ?: ""
        if (bookId.isNullOrBlank()) {
            return
        }
        // The read record is looked up off the main thread; the reader is then started on Main.
        CoroutineUtil.ioCoroutineScope().launch {
            val recordEntity: ReadRecordEntity? = BookDataManager.getReadRecord(bookId)
            val readIntention: ReadIntentionData
            // A saved read record wins: its chapter and page are used and the chapterindex and
            // pageindex parameters are ignored.
            if (recordEntity != null) {
                readIntention = ReadIntentionData(
                    bookId,
                    recordEntity.bookName,
                    recordEntity.chapterIndex,
                    recordEntity.chapterPageIndex
                )
            } else {
                // Without a record, a missing or non-numeric index, such as "abc", becomes 0, and
                // the book name is left empty.
                readIntention = ReadIntentionData(
                    bookId,
                    "",
                    chapterIndex.toIntOrNull() ?: 0,
                    chapterPageIndex.toIntOrNull() ?: 0
                )
            }
            withContext(Dispatchers.Main) {
                ReadBookActivity.start(
                    activity,
                    readIntention,
                    from
                )
            }
        }
    }

    private fun rechargeCoin(activity: FragmentActivity, action: NDAction) {
        val money = action.parsedActionParamsMap["money"] ?: ""
        val itemId = action.parsedActionParamsMap["itemid"] ?: ""
        val buyPageCode = action.parsedActionParamsMap["code"] ?: ""
        val hwItemId = action.parsedActionParamsMap["hwitemid"] ?: ""
        // Blank or missing money opens the recharge page; otherwise the named item is paid for
        // directly, with id 0 and an empty shop item id.
        if (money.isNullOrBlank()) {
            // 跳转充值页面
            RechargeActivity.start(activity, 0, "", null, null, null)
        } else {
            PayBizManager.pay(
                activity,
                PayRequestItem(
                    0,
                    itemId,
                    "",
                    money,
                    hwItemId
                )
            )
        }
    }

    private fun checkInCard(activity: FragmentActivity, action: NDAction) {
        val itemId = action.parsedActionParamsMap["itemid"] ?: ""
        val shopCode = action.parsedActionParamsMap["shopitemid"] ?: ""
        // Missing money defaults to "0" here, where in rechargeCoin it changes which screen opens.
        val money = action.parsedActionParamsMap["money"] ?: "0"
        val payType = action.parsedActionParamsMap["paytype"] ?: ""
        val lastBuyItemId = action.parsedActionParamsMap["lastbuyitemid"] ?: ""
        val lastBuyToken = action.parsedActionParamsMap["lastbuytoken"] ?: ""
        // A non-numeric value such as "x" throws, is caught and reads as 0; a missing value is
        // also 0.
        val vipupgrademode: Int = try {
            action.parsedActionParamsMap["vipupgrademode"]?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        val hwItemId = action.parsedActionParamsMap["hwitemid"] ?: ""
        PayBizManager.pay(
            activity, PayRequestItem(
                0,
                itemId,
                shopCode,
                money,
                hwItemId,
                lastBuyItemId = lastBuyItemId,
                lastBuyToken = lastBuyToken,
                vipUpgradeMode = vipupgrademode
            )
        )
    }

    private fun openVipMembership(activity: Activity) {
        VipsMembershipActivity.start(activity)
    }

    private fun openVipTask(activity: Activity) {
        VipTaskActivity.start(activity)
    }

    private fun showVipPayView(
        activity: FragmentActivity,
        action: NDAction
    ) {
        // "selectIndex" must match exactly, since only the action name is lowercased. It becomes
        // the dialog's vipType, where 1 shows SVIP cards and anything else shows VIP cards.
        var selectIndex = action.parsedActionParamsMap["selectIndex"] ?: ""
        var selectIndex2: Int = 0
        if (selectIndex.isNotBlank()) {
            try {
                // Text that is not an integer leaves the value at 0.
                selectIndex2 = selectIndex.toInt()
            } catch (e: java.lang.Exception) {
            }
        }

        VipsBuyDialogFragment.newInstance(selectIndex2)
            .show(
                activity.getSupportFragmentManager(),
                "vipsBuyDialogFragment"
            )
    }

    private fun openConversation(
        activity: FragmentActivity,
        action: NDAction
    ) {
        // "headFrameUrl" is also case-sensitive. Missing values are passed on as "".
        val userId = action.parsedActionParamsMap["userid"] ?: ""
        val nick = action.parsedActionParamsMap["nick"] ?: ""
        val headurl = action.parsedActionParamsMap["headurl"] ?: ""
        val headFrameUrl = action.parsedActionParamsMap["headFrameUrl"] ?: ""
        CDCustomService.showConversationView(
            activity,
            userId,
            nick,
            headurl,
            headFrameUrl
        )
    }

    private fun openXiaoAnConversation(activity: FragmentActivity, action: NDAction) {
        // The action's parameters are not read.
        CDCustomService.showConversationView(
            activity
        )
    }
}
