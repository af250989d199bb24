/*
 * Hosts a single CDWebView page that is opened through the Launcher helpers, which pass the URL
 * and an optional result flag as Intent extras. doOnCreated reads those extras, appends common
 * parameters to the URL, wires up the JS bridge and both web clients, and then loads the page
 * while the view is still invisible. The client callbacks set loadFailed and call
 * refreshLoadResult, which swaps the loading container for either the page or an error state.
 * onResume and onPause keep the visible flag in step with what the page is told. SSL errors go
 * through a dialog, and the user's answers are remembered per host for the life of the activity.
 */
package com.tormelin.ereader.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.util.AppBizUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import java.util.HashMap

class CDWebViewActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Starts empty and is filled in doOnCreated from the Intent extra, then rewritten with the
     * common parameters; onReceivedError reports this value next to the failing URL.
     */
    private var url: String = ""

    private var bridgeHandler: CDBizJsBridgeHandler? = null

    /**
     * 是否有页面结果带回
     */
    private var needResult = false

    /**
     * Mirrors the resume/pause state, so onPageFinished tells the page it is visible only while
     * the activity is in the foreground.
     */
    private var visible = false

    /**
     * 页面加载是否失败
     */
    private var loadFailed = false

    /**
     * 是否已显示SSL页面错误提示框，用于防止多次弹出SSL错误提示框
     */
    private var sslDialogShown = false

    /**
     * 用户是否在SSL错误提示框中选择了继续
     */
    private var sslErrorAccepted = false

    /**
     * 用户在SSL错误提示框中选择继续的主机
     */
    private val sslAcceptedHosts = mutableSetOf<String>()

    /**
     * Copies each page title into the toolbar title; a null title becomes an empty string.
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(webView: WebView, title: String?) {
            findViewById<TextView>(R.id.titleView).text = title ?: ""
        }

        override fun onProgressChanged(webView: WebView, progress: Int) {
        }
    }

    private val webClient = object : WebViewClient() {

        // 防止加载网页时调起系统浏览器
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every URL is loaded in the same view and true is returned, so navigation stays in
            // this activity; each load is paired with loadUrl2, as in doOnCreated.
            view.loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(view, url)
            return true
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?
        ): Boolean {
            // The request-based overload uses the default behaviour instead of the string overload
            // above.
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * 页面加载结束回调
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Runs after every finished load, including failed ones, because loadFailed decides
            // which state is shown.
            refreshLoadResult()

            // While paused, the page is not told it is visible; onResume does that later.
            if (visible) {
                findViewById<CDWebView>(R.id.cdWebView).notifyVisible(true)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // Nothing in this class resets the flag, so once it is set every later onPageFinished
            // shows the error state.
            loadFailed = true

            val extras = HashMap<String, Any>()
            extras["bizUrl"] = url

            // Reports the error code, the description and the failing URL together with the
            // activity's URL, which is also passed as bizUrl in extras.
            SensorsDataHelper.reportAppClientBiz(
                "WebViewError",
                "errorCode: $errorCode\ndescription: $description\nfailingUrl: $failingUrl\nmUrl: $url",
                "",
                "",
                "",
                extras
            )
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {

            // Returns without calling proceed or cancel while the activity is going away, so no
            // dialog is shown on a finishing window.
            if (isDestroyed || isFinishing) {
                return
            }

            // Host of the failing URL, or null when the error or its URL is missing; a null host
            // never matches an accepted host.
            val errorHost = error?.url?.let { Uri.parse(it).host }

            // 提示框已显示过时不再重复弹出，仅对用户选择继续的主机放行，其他主机重新提示
            if (sslDialogShown) {
                // Example: after the user continues for host a, a later error on a proceeds with
                // no dialog; after a cancel, every later error is cancelled with no dialog; once
                // the user has accepted, an error on a new host falls through and asks again.
                if (sslErrorAccepted && errorHost != null && sslAcceptedHosts.contains(errorHost)) {
                    handler?.proceed()
                    return
                }
                if (!sslErrorAccepted) {
                    handler?.cancel()
                    return
                }
            }

            // Set before the dialog is shown, so errors that arrive while it is open are cancelled
            // by the branch above until the user picks continue.
            sslDialogShown = true

            val builder = AlertDialog.Builder(this@CDWebViewActivity, R.style.AlertDialogTheme)
            builder.setMessage(R.string.web_view_ssl_error)
            builder.setPositiveButton(
                R.string.continue_text
            ) { dialog, which ->
                sslErrorAccepted = true
                // Recording the host lets later errors on the same host proceed without asking.
                errorHost?.let { sslAcceptedHosts.add(it) }
                handler?.proceed()
                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
            }
            // Cancelling leaves sslErrorAccepted false, so later SSL errors are cancelled without
            // a prompt.
            builder.setNegativeButton(
                R.string.cancel
            ) { dialog, which ->
                handler?.cancel()
                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
            }
            // Back on key release cancels the request and closes the dialog; other keys fall
            // through to the default handling.
            builder.setOnKeyListener { dialog, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    handler?.cancel()
                    dialog.dismiss()
                    true
                } else {
                    false
                }
            }

            val dialog = builder.create()
            dialog.show()
        }
    }

    // 监听激励广告上报成功
    private fun observeAdReportSuccess() {
        // Observing with the activity as lifecycle owner ties the subscription to it; each event
        // asks the page to refresh its ads.
        LiveEventBus.get<Unit>("webViewWatchRewardAdReportSuccess").observe(this) {
            findViewById<CDWebView>(R.id.cdWebView).notifyUpdatePageAd()
        }
    }

    /**
     * 顶部TitleBar通过ImmersionBar方式展示
     */
    private fun setupImmersionBar() {
        // Treats the toolbar root as the title bar so it is laid out below the status bar, and
        // keeps the bars shown.
        ImmersionBar.with(this, false)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .titleBar(R.id.commonToolbarRootView)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .init()
    }

    /**
     * 顶部TitleBar通过全透明处理方式展示
     */
    private fun setupTransparentStatusBar() {
        ImmersionBar.with(this, false)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init()

        // Applied after init so the status bar turns transparent over the colours set above; used
        // when the page hides the toolbar.
        DisplayUtil.transparentStatusBar(window)
    }

    /**
     * 处理页面加载失败|成功的UI逻辑
     */
    private fun refreshLoadResult() {
        // Exceptions from the view lookups are printed and swallowed, so a page callback cannot
        // crash the activity here.
        try {
            if (loadFailed) {
                findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
                findViewById<ImageView>(R.id.loadingErrorView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.loadingStatusTextView).setText(R.string.web_view_error_text)
            } else {
                // On success the page, which has been INVISIBLE since doOnCreated, is revealed and
                // the loading container is hidden.
                findViewById<CDWebView>(R.id.cdWebView).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // 通过MENU键呼出网页菜单目前不提供使用
        if (event.keyCode == KeyEvent.KEYCODE_MENU) {
            // Consuming every MENU event, both down and up, keeps it from reaching the activity or
            // the page.
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun getLayoutResId() = R.layout.activity_webview

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.closeBtn).setOnClickListener(this)

        window.setFormat(PixelFormat.TRANSLUCENT);

        url = intent?.getStringExtra(KEY_URL) ?: ""
        // Missing extras fall back to an empty URL and no result; needResult is true only when the
        // activity was started through startForResult.
        needResult = intent?.getBooleanExtra(KEY_NEED_RESULT, false) ?:false

        val webViewCacheConfig = ServerConfigManager.serverConfig.webViewCache
        // Custom caching is configured only when the server config enables it, and always before
        // the first loadUrl below.
        if (webViewCacheConfig.enable) {
            findViewById<CDWebView>(R.id.cdWebView).setEnableCustomCache(true)
            findViewById<CDWebView>(R.id.cdWebView).setCacheSize(webViewCacheConfig.cacheSize)
            findViewById<CDWebView>(R.id.cdWebView).setCacheBlackList(webViewCacheConfig.blackList)
        }
        // 解析Url
        url = AppBizUtils.appendCommonParams(url)
        // 创建桥接接口
        bridgeHandler = CDBizJsBridgeHandler(this, object : CDBizJsBridgeHandler.ViewHost {

            // Showing the toolbar restores the immersion setup that offsets it; hiding it switches
            // to a transparent status bar so the page can extend under it. Always reports true.
            override fun updateTitleBarVisible(show: Boolean): Boolean {
                findViewById<RelativeLayout>(R.id.commonToolbarRootView).apply {
                    visibility = if (show) {
                        setupImmersionBar()
                        View.VISIBLE
                    } else {
                        setupTransparentStatusBar()
                        View.GONE
                    }
                }
                return true
            }

            override fun setPullToRefreshEnabled(enabled: Boolean) {

            }

            override fun close() {
                finish()
            }
        })

        // The bridge and clients are attached before loadUrl, so the first page's callbacks reach
        // them; the view stays INVISIBLE until refreshLoadResult reveals it.
        findViewById<CDWebView>(R.id.cdWebView).apply {
            visibility = View.INVISIBLE
            setCdJsBridgeListener(bridgeHandler)
            setWebViewClient(webClient)
            setWebChromeClient(chromeClient)
            observeAdReportSuccess()
            loadUrl(this@CDWebViewActivity.url)
            SensorsDataAutoTrackHelper.loadUrl2(this, this@CDWebViewActivity.url);
        }
    }

    override fun initImmersionBar() {
        setupImmersionBar()
    }

    override fun finish() {
        // Every path through finish, including the close button and the bridge's close, returns
        // RESULT_OK when the caller asked for a result, whatever the page did.
        if (needResult) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    override fun onBackPressed() {
        // Back walks the web history first and leaves the activity only when there is nothing left
        // to go back to.
        if (findViewById<CDWebView>(R.id.cdWebView)?.canGoBack() == true) {
            findViewById<CDWebView>(R.id.cdWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backBtn -> {
                // The toolbar back button shares the hardware back behaviour.
                onBackPressed()
            }
            R.id.closeBtn -> {
                finish()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed after super.onDestroy, and the bridge handler is released
        // after that.
        findViewById<CDWebView>(R.id.cdWebView).destroy()
        bridgeHandler?.release()
    }

    override fun onPause() {
        super.onPause()

        visible = false

        // The page is told it is hidden on every pause, and shown again in onResume.
        findViewById<CDWebView>(R.id.cdWebView).notifyVisible(false)
    }

    override fun onResume() {
        super.onResume()

        visible = true

        findViewById<CDWebView>(R.id.cdWebView).notifyVisible(true)
    }

    companion object Launcher {
        private const val KEY_URL = "url"

        private const val KEY_SEND_ID = "sendId"

        private const val KEY_NEED_RESULT = "needResult"

        /**
         * Does nothing when context is null or url is null or empty; sendId is stored as an extra
         * and defaults to empty.
         */
        fun start(context: Context?, url: String?, sendId: String = "") {
            if (context == null || url.isNullOrEmpty()) return
            val intent = Intent(context, CDWebViewActivity::class.java)
            intent.putExtra(KEY_URL, url)
            intent.putExtra(KEY_SEND_ID, sendId)
            context.startActivity(intent)
        }

        fun startForResult(activity: Activity?, url: String?, requestCode: Int, sendId: String = "") {
            if (activity == null || url.isNullOrEmpty()) return
            val intent = Intent(activity, CDWebViewActivity::class.java)
            intent.putExtra(KEY_URL, url)
            // Only this path sets KEY_NEED_RESULT, which makes finish return RESULT_OK to the
            // caller under requestCode.
            intent.putExtra(KEY_NEED_RESULT, true)
            intent.putExtra(KEY_SEND_ID, sendId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
