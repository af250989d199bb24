/*
 * Connects a web page in a CDWebView to native screens and payment flows. bind registers this
 * object on the view under the name cdbridge and creates a coroutine scope. The page calls request
 * with a method name and a JSON string, which is parsed into CDJsInterfaceParamsData and handed to
 * handleReceivedRequest on that scope. Most handlers read fields from the nested params JSON and
 * start an activity, dialog or payment with the bound activity. Only getAppParams replies, by
 * calling the page's nativeOnResponse with the request data serialized back, and unbind clears the
 * activity, view and scope so later requests launch nothing.
 */
package com.tormelin.ereader.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.CDLanguageUtil
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.component.util.DeviceInfo
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.pay.RechargeActivity
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader.web.jsmodels.CDJsInterfaceParamsData
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CDJsInterface {

	companion object {

	}

	/**
	 * Null before bind and after unbind; handlers that need it either return early or pass it on
	 * as it is.
	 */
	private var activity: Activity? = null

	private var webView: CDWebView? = null

	/**
	 * Cancelling this in unbind also stops handlers still running, such as a readBook waiting on
	 * its record lookup.
	 */
	private var scope: CoroutineScope? = null


	/**
	 * unbind runs first, so a rebind removes the bridge from the old view and cancels the old
	 * scope before the new ones are stored.
	 */
	fun bind(activity: Activity, webView: CDWebView) {
		unbind()
		this.activity = activity
		this.webView = webView
		this.webView?.addJavascriptInterface(this, "cdbridge")
		this.scope = CoroutineUtil.ioCoroutineScope()
	}

	fun unbind() {
		// The interface is removed while the view reference still exists, since the next line
		// drops it.
		webView?.removeJavascriptInterface("cdbridge")
		webView = null
		activity = null
		scope?.cancel()
		scope = null
	}

	/**
	 * Both references must be set; responseToWebView checks this so no reply is sent after unbind.
	 */
	fun hasBind(): Boolean {
		return activity != null && webView != null
	}

	/**
	 * A null data sends the literal {}; otherwise clearParams runs before toJsonStr, so the reply
	 * is serialized after that step.
	 */
	private suspend fun responseToWebView(data: CDJsInterfaceParamsData?) {
		if (!hasBind()) return
		val responseStr = if (data != null) {
			data.clearParams()
			data.toJsonStr()
		} else "{}"
		// The view is captured here, and the script call then runs on the main thread, where
		// WebView calls must happen.
		webView?.let { webView ->
			withContext(Dispatchers.Main) {
				webView.callJavaScript("nativeOnResponse", responseStr)
			}
		}
	}

	/**
	 * Page script calls this on a WebView thread, not the main one. Blank method names are
	 * dropped, and null or malformed JSON falls back to an empty CDJsInterfaceParamsData. That
	 * object is then dropped as well if its requestId is blank.
	 */
	@JavascriptInterface
	fun request(methodName: String, paramsJsonStr: String) {
		if (methodName.isBlank()) return
		val data = try {
			Gson().fromJson(paramsJsonStr, CDJsInterfaceParamsData::class.java) ?: CDJsInterfaceParamsData()
		} catch (e: Exception) {
			e.printStackTrace()
			CDJsInterfaceParamsData()
		}
		if (data.requestId.isNullOrBlank()) return
		// When not bound, scope is null and the request is silently ignored.
		scope?.launch {
			handleReceivedRequest(methodName, data)
		}
	}

	private suspend fun handleReceivedRequest(methodName: String, data: CDJsInterfaceParamsData) {
		// Unknown method names do nothing and get no reply.
		when (methodName) {
            "getAppParams" -> getAppParams(data)
            "toBookshelf" -> showBookshelf(data)
            "toBookstore" -> showBookstore(data)
            "toBookDetail" -> showBookDetail(data)
            "toBookList" -> showBookList(data)
            "toReadBook" -> readBook(data)
            "toWeb" -> openWebView(data)
            "toPay" -> pay(data)
            "toPaySubs" -> paySubs(data)
            "toRechargeCoin" -> showRechargeCoin(data)
            "toRechargeVips" -> showRechargeVipsCard(data)
            "toRechargeSignCard" -> showRechargeSignCard(data)
            "toVipTask" -> showVipTask(data)
            "toVipMembership" -> showVipMembership(data)
            "toShowVipPayView" -> showVipPayView(data)
            else -> {}
        }
	}

    /**
     * Gathers session, channel, app, device and screen values; screen sizes are sent as strings.
     */
    private suspend fun getAppParams(data: CDJsInterfaceParamsData) {
        val params = hashMapOf<String, Any?>().apply {
            put("sid", CDId.userSession)
            put("chl", CDConstants.CHANNEL)
            put("mt", "4")
            put("pt", "2")
            put("ver", CDConstants.PROTOCOL_VERSION)
            put("uniqueAppId", CDConstants.UNIQUE_APP_ID)
            put("langId", CDLanguageUtil.getCurrentLangId(CDApplication.CONTEXT))
            put("x", CDConstants.PRODUCT_X)
            put("coreVer", "3")
            put("appVer", AppInfoUtils.getVersionName(CDApplication.CONTEXT))
            put("sysVer", DeviceInfo.releaseVersion)
            put("device", DeviceInfo.model)
            put("sw", DisplayUtil.getScreenWidth(CDApplication.CONTEXT).toString())
            put("sh", DisplayUtil.getScreenHeight(CDApplication.CONTEXT).toString())
            put("androidId", CDId.getAndroidId())
            put("imei", DeviceInfo.getDeviceId(CDApplication.CONTEXT))
            put("guid", CDId.guid)
            put("xguid", CDId.xguid)
        }
        // Only a page of the app's own host (its base URL's) gets the session and device ids.
        val pageUrl = withContext(Dispatchers.Main) { webView?.url }
        // Other hosts still get a reply with the same requestId, only without respData, so the
        // page's callback is answered either way.
        if (pageUrl != null && Uri.parse(pageUrl).host == Uri.parse(CDConstants.BASE_URL).host) data.respData = params
        responseToWebView(data)
    }

    /**
     * The three recharge entries differ only in the second argument: 0 here, 1 for the sign card
     * and 2 for the vips card. None of them reads the request params.
     */
    private fun showRechargeCoin(data: CDJsInterfaceParamsData) {
        RechargeActivity.start(activity, 0, "", null, null, null)
    }

    private fun showRechargeSignCard(data: CDJsInterfaceParamsData) {
        RechargeActivity.start(activity, 1, "", null, null, null)
    }

    private fun showRechargeVipsCard(data: CDJsInterfaceParamsData) {
        RechargeActivity.start(activity, 2, "", null, null, null)
    }

    /**
     * Expects params like {"bookId":"..."}. runCatching is inline, so the return inside it leaves
     * the whole method, and JSON errors are swallowed.
     */
    private fun showBookDetail(data: CDJsInterfaceParamsData) {
        val params = data.params
        if (params.isNullOrBlank()) return
        runCatching {
            val json = JSONObject(params)
            val bookId = json.optString("bookId")
            if (bookId.isNullOrBlank()) return
            BookDetailActivity.startWithBook(activity, bookId)
        }
    }

    private suspend fun readBook(data: CDJsInterfaceParamsData) {
        val params = data.params
        if (params.isNullOrBlank()) return
        runCatching {
            val json = JSONObject(params)
            val bookId = json.optString("bookId")
            val chapterIndex = json.optInt("chapterIndex", 0)
            val pageIndex = json.optInt("pageIndex", 0)
            if (bookId.isNullOrBlank()) return
            val bookRecord = BookDataManager.getReadRecord(bookId)
            // A saved read record wins over the page's position. With a record at chapter 5, page
            // 2, a request for chapter 0 still opens chapter 5, page 2. Without a record the
            // page's values are used, each defaulting to 0, with an empty book name.
            val intentionData = if (bookRecord != null) {
                ReadIntentionData(
                    bookId,
                    bookRecord.bookName,
                    bookRecord.chapterIndex,
                    bookRecord.chapterPageIndex
                )
            } else {
                ReadIntentionData(
                    bookId,
                    "",
                    chapterIndex,
                    pageIndex
                )
            }
            // The activity is started on the main thread after the record lookup.
            withContext(Dispatchers.Main) {
                ReadBookActivity.start(activity, intentionData)
            }
        }
    }

    /**
     * Clears activities above an existing MainActivity, selects tab 0 through fragmentIndex and
     * finishes the hosting activity.
     */
    private fun showBookshelf(data: CDJsInterfaceParamsData) {
        (activity ?: return).apply {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("fragmentIndex", 0)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Same as showBookshelf, but with fragmentIndex 1.
     */
    private fun showBookstore(data: CDJsInterfaceParamsData) {
        (activity ?: return).apply {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("fragmentIndex", 1)
            startActivity(intent)
            finish()
        }
    }

    /**
     * channel defaults to "0", and isVipArea counts as true only when it is exactly 1. A missing
     * id or type cancels the navigation.
     */
    private fun showBookList(data: CDJsInterfaceParamsData) {
        val params = data.params
        if (params.isNullOrBlank()) return
        runCatching {
            val json = JSONObject(params)
            val channel = json.optString("channel", "0")
            val title = json.optString("title")
            val id = json.optString("id")
            val type = json.optString("type")
            val isVipArea = json.optInt("isVipArea", 0)
            if (id.isNullOrBlank() || type.isNullOrBlank()) return
            BookListActivity.start(activity, title, id, type, channel, isVipArea == 1)
        }
    }

    /**
     * Any non-blank url is passed to a new web activity unchanged.
     */
    private fun openWebView(data: CDJsInterfaceParamsData) {
        val params = data.params
        if (params.isNullOrBlank()) return
        runCatching {
            val json = JSONObject(params)
            val url = json.optString("url")
            if (url.isNullOrBlank()) return
            CDWebViewActivity.start(activity, url)
        }
    }

    private fun pay(data: CDJsInterfaceParamsData) {
        val params = data.params
        if (params.isNullOrBlank()) return
        runCatching {
            val json = JSONObject(params)
            val money = json.optString("money", "0")
            val itemId = json.optString("itemId")
            val hwItemId = json.optString("hwItemId")
            // optString with the fallback "0" returns "0" when money is absent. So recharge opens
            // only when money is present but blank, as in {"money":""}, and otherwise a payment
            // with this money is requested.
            if (money.isBlank()) {
                RechargeActivity.start(activity, 0, "", null, null, null)
            } else {
                val payRequestItem = PayRequestItem(
                    0,
                    itemId,
                    "",
                    money,
                    hwItemId
                )
                PayBizManager.pay(activity, payRequestItem)
            }
        }
    }

    private fun paySubs(data: CDJsInterfaceParamsData) {
        val params = data.params
        if (params.isNullOrBlank()) return
        runCatching {
            val json = JSONObject(params)
            val itemId = json.optString("itemId")
            val shopItemId = json.optString("shopItemId")
            val money = json.optString("money", "0")
            val lastBuyItemId = json.optString("lastBuyItemId")
            val lastBuyToken = json.optString("lastBuyToken")
            val vipUpgradeMode = json.optInt("vipUpgradeMode", 0)
            val hwItemId = json.optString("hwItemId")
            // Unlike pay, no field is checked here: missing values become empty strings, money
            // becomes "0" and vipUpgradeMode becomes 0, and the request still goes to
            // PayBizManager.
            val payRequestItem = PayRequestItem(
                0,
                itemId,
                shopItemId,
                money,
                hwItemId,
                lastBuyItemId = lastBuyItemId,
                lastBuyToken = lastBuyToken,
                vipUpgradeMode = vipUpgradeMode
            )
            PayBizManager.pay(activity, payRequestItem)
        }
    }

    /**
     * This handler and showVipTask ignore the request data and only open their screen.
     */
    private fun showVipMembership(data: CDJsInterfaceParamsData) {
        VipsMembershipActivity.start(activity)
    }

    private fun showVipTask(data: CDJsInterfaceParamsData) {
        VipTaskActivity.start(activity)
    }

    /**
     * Runs even without params, using selectIndex 0. The dialog is shown only when the bound
     * activity is a FragmentActivity, under a fixed tag.
     */
    private fun showVipPayView(data: CDJsInterfaceParamsData) {
        val params = data.params
        runCatching {
            val selectIndex = if (!params.isNullOrBlank()) {
                JSONObject(params).optInt("selectIndex", 0)
            } else 0
            (activity as? FragmentActivity)?.let { activity ->
                val tag = "vipsBuyDialogFragment"
                val fragment = VipsBuyDialogFragment.newInstance(selectIndex)
                fragment.show(activity.supportFragmentManager, tag)
            }
        }
    }

}
