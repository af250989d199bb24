/*
 * Turns each bridge call into a typed member call. postMessage parses the params, runs dispatch on
 * the main thread while the calling thread waits, and wraps the return value in a result object.
 * dispatch maps action names to members and pulls each argument from the params with a default, so
 * a missing key reads as "" for strings, 0 or -1 for numbers and false for flags.
 */
package com.tormelin.component.webviewcache

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import org.json.JSONObject
import java.util.concurrent.FutureTask

/**
 * The JS bridge of the app's web pages: a page calls `CDJsBridge.postMessage(action, paramsJson)` (the web view adds this
 * object under that name, see CDWebView.setCdJsBridgeListener) and the action runs the member of the same name with the
 * params it names, on the main thread (pages call from the web view's own thread). What a member returns goes back to the page as JSON (`{"result": …}`); an action no member knows goes
 * to unhandledJsBridgeRequest. Every member does nothing until a subclass overrides it.
 */
abstract class CDWebViewJsBridgeListener {

    @JavascriptInterface
    fun postMessage(action: String?, paramsJson: String?): String {
        // Missing, blank or malformed params all become an empty object, so the member still runs,
        // with default arguments.
        val json = try {
            if (paramsJson.isNullOrBlank()) JSONObject() else JSONObject(paramsJson)
        } catch (e: Exception) {
            JSONObject()
        }
        val task = FutureTask { dispatch(action, json) }
        // On the main thread the task runs inline, because posting it and then waiting in get
        // would block the main thread on work queued behind itself.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(task)
        // The calling thread blocks until the member returns. An exception thrown by the member
        // comes back out of get wrapped in ExecutionException and leaves postMessage.
        val result = task.get()
        // A map becomes a JSON object and Unit becomes null, which org.json's put treats as
        // removing the key. So members with no return value answer "{}", while
        // nativeTitleBarVisible answers e.g. {"result":false}.
        return JSONObject().put("result", if (result is Map<*, *>) JSONObject(result) else if (result is Unit) null else result).toString()
    }

    private fun dispatch(action: String?, json: JSONObject): Any? {
        // Matching is exact and case-sensitive, and a null action falls to the else branch.
        return when (action) {
            "ndAction" -> ndAction(json, json.optString("action"))
            "openWebView" -> openWebView(json, json.optString("url"))
            "showBookshelf" -> showBookshelf()
            "showBookstore" -> showBookstore()
            "readBook" -> readBook(json, json.optString("bookId"), json.optInt("chapterIndex", -1), json.optInt("parEnd", 0))
            "showBookDetail" -> showBookDetail(json, json.optString("bookId"))
            "showBookList" -> showBookList(json, json.optString("listType"), json.optString("bookListId"), json.optString("title"),
                json.optString("subTitle"), json.optBoolean("tint", false))
            "closePage" -> closePage()
            "paySubs" -> paySubs(json, json.optString("itemId"), json.optString("itemDesc"), json.optString("normalPrice"),
                json.optString("discountPrice"), json.optString("chargePoint"), json.optString("enter"), json.optString("ndPrivilege"),
                json.optString("ndFlashType"), json.optInt("discount", 0))
            "pay" -> pay(json, json.optString("itemId"), json.optString("itemDesc"), json.optString("normalPrice"), json.optString("ndPrivilege"))
            "showVipPayView" -> showVipPayView(json, json.optInt("vipType", 0))
            "showVipMembership" -> showVipMembership()
            "showVipTask" -> showVipTask()
            "showPointsCenter" -> showPointsCenter()
            "showRechargeCoin" -> showRechargeCoin()
            "showRechargeSignCard" -> showRechargeSignCard()
            "showRechargeVipsCard" -> showRechargeVipsCard()
            "nativeTitleBarVisible" -> nativeTitleBarVisible(json.optBoolean("hidden", false))
            "enableNativePullToRefresh" -> enableNativePullToRefresh()
            "disableNativePullToRefresh" -> disableNativePullToRefresh()
            else -> unhandledJsBridgeRequest(action, json)
        }
    }

    /**
     * The default null goes back to the page as "{}", the same answer as an action with no result.
     */
    open fun unhandledJsBridgeRequest(action: String?, jsonObj: JSONObject?): HashMap<String, Any>? = null

    open fun ndAction(jsonObj: JSONObject?, action: String?) {}

    open fun openWebView(jsonObj: JSONObject?, url: String?) {}

    open fun showBookshelf() {}

    open fun showBookstore() {}

    open fun readBook(jsonObj: JSONObject?, bookId: String?, chapterIndex: Int, parEnd: Int) {}

    open fun showBookDetail(jsonObj: JSONObject?, bookId: String?) {}

    open fun showBookList(jsonObj: JSONObject?, listType: String, bookListId: String, title: String, subTitle: String?, tint: Boolean) {}

    open fun closePage() {}

    open fun paySubs(
        jsonObj: JSONObject?, itemId: String?, itemDesc: String?, normalPrice: String?, discountPrice: String?,
        chargePoint: String?, enter: String?, ndPrivilege: String?, ndFlashType: String?, discount: Int
    ) {}

    open fun pay(jsonObj: JSONObject?, itemId: String?, itemDesc: String?, normalPrice: String?, ndPrivilege: String?) {}

    open fun showVipPayView(jsonObj: JSONObject?, vipType: Int) {}

    open fun showVipMembership() {}

    open fun showVipTask() {}

    open fun showPointsCenter() {}

    open fun showRechargeCoin() {}

    open fun showRechargeSignCard() {}

    open fun showRechargeVipsCard() {}

    /**
     * This is the only typed member whose return value reaches the page.
     */
    open fun nativeTitleBarVisible(hidden: Boolean): Boolean = false

    open fun enableNativePullToRefresh() {}

    open fun disableNativePullToRefresh() {}
}
