/*
 * A WebView that applies one fixed set of settings, runs page JavaScript functions from Kotlin
 * arguments, exposes a listener object to page scripts, and can keep static resources on disk. Any
 * client passed to setWebViewClient is wrapped so that every request first goes through
 * cachedResponse, which reads the enable flag, size limit and blacklist set by the setters.
 * Caching therefore only happens once setWebViewClient has been called. Cached files are named by
 * the MD5 of their URL, written through a temporary file, and trimmed oldest-first by modification
 * time.
 */
package com.tormelin.ereader.web

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tormelin.component.webviewcache.CDWebViewJsBridgeListener
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 将WebView的JavaScript调用改成通用
 */
class CDWebView : WebView {
    /**
     * Only the (Context, AttributeSet) form exists, the one used when inflating from a layout;
     * settings are applied once here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context.createConfigurationContext(Configuration()), attrs) {
        configureSettings()
    }

    // 标准化WebView的配置
    private fun configureSettings() = settings.run {
        savePassword = false
        saveFormData = false
        javaScriptEnabled = true
        javaScriptCanOpenWindowsAutomatically = true
        domStorageEnabled = true
        setAppCacheEnabled(true)
        cacheMode = WebSettings.LOAD_DEFAULT
        allowFileAccess = true
        databaseEnabled = true
        setGeolocationEnabled(true)
        pluginState = WebSettings.PluginState.ON_DEMAND
        defaultTextEncodingName = "UTF-8"
        setSupportZoom(false)
        builtInZoomControls = false
        // A fixed 100 keeps page text size independent of the system font-size setting.
        textZoom = 100
        setRenderPriority(WebSettings.RenderPriority.HIGH)
        layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        useWideViewPort = true
        // mixedContentMode exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    // 释放WebView占用的资源
    override fun destroy() {
        super.destroy()
        removeAllViews()
    }

    /**
     * 作用：  调用JS方法
     *
     * @param function
     * 函数名
     * @param args
     * 函数值，字符串加“‘”，其它的直接转
     */
    fun callJavaScript(function: String, vararg args: Any?) {
        try {
            // The call is sent as a javascript: URL, e.g. callJavaScript("f", "a b", 3, true)
            // builds "javascript:f('a b',3,true);".
            val builder = StringBuilder("javascript:$function(")
            if (!args.isNullOrEmpty()) {
                args.forEachIndexed { i, any ->
                    if (any != null) {
                        // Non-strings are appended through toString, so numbers and booleans
                        // become JavaScript literals as written.
                        builder.append(if (any is String) quoteJsString(any) else any)
                        // 除了最后一个参数后面添加",",
                        // function(arg1,arg2,arg3);
                        if (i != args.size - 1) builder.append(",")
                    }
                }
            }
            builder.append(");")
            val js = builder.toString()
            loadUrl(js)
            // The same script string is also passed to the tracking helper.
            SensorsDataAutoTrackHelper.loadUrl2(this, js)
        } catch (t: Throwable) {
            // Any failure is only printed; the caller gets no signal.
            t.printStackTrace()
        }
    }

    // 将字符串转为单引号包裹的JS字符串字面量
    private fun quoteJsString(value: String): String {
        val sb = StringBuilder(value.length + 2)
        sb.append('\'')
        for (c in value) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c == ' ' || c == '_' || c == '.' || c == '-') {
                sb.append(c)
            } else {
                // Four hex digits always suffice because a Kotlin Char is one 16-bit UTF-16 unit;
                // a surrogate pair is written as two escapes.
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        sb.append('\'')
        return sb.toString()
    }

    private var enableCustomCache = false
    /**
     * Default limit is 100 MiB, i.e. 104,857,600 bytes.
     */
    private var cacheSize = 100L * 1024 * 1024
    private var cacheBlackList: List<String> = emptyList()

    /** Pages reach the listener as `CDJsBridge.postMessage(action, paramsJson)`; null removes the bridge. */
    fun setCdJsBridgeListener(listener: CDWebViewJsBridgeListener?) {
        // Removing first means null leaves no bridge and a new listener takes over the name.
        removeJavascriptInterface(JS_BRIDGE_NAME)
        if (listener != null) addJavascriptInterface(listener, JS_BRIDGE_NAME)
    }

    /** Tells the page whether its screen is in front (the page's nativeOnVisibleChanged). */
    fun notifyVisible(visible: Boolean) = callJavaScript("nativeOnVisibleChanged", visible)

    /** Tells the page that a rewarded ad was reported, so it refreshes its ad state (nativeOnUpdatePageAd). */
    fun notifyUpdatePageAd() = callJavaScript("nativeOnUpdatePageAd")

    /** When on, static files (scripts, styles, pictures, fonts) are kept on disk and served from there. */
    fun setEnableCustomCache(enable: Boolean) {
        enableCustomCache = enable
    }

    fun setCacheSize(size: Long) {
        cacheSize = size
    }

    /** URLs containing any of these are never cached. */
    fun setCacheBlackList(list: List<String>?) {
        cacheBlackList = list ?: emptyList()
    }

    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(CacheWebViewClient(client))
    }

    private fun cachedResponse(request: WebResourceRequest): WebResourceResponse? {
        val url = request.url?.toString() ?: return null
        // The extension comes from the part before '?', e.g. "…/a.min.JS?v=2" gives "js".
        val ext = url.substringBefore('?').substringAfterLast('.', "").lowercase()
        val mime = CACHED_TYPES[ext]
        // Caching is off, not a GET, an unlisted extension, or a blacklisted URL all return null
        // so the wrapped client decides; blank blacklist entries are ignored because every URL
        // contains an empty string.
        if (!enableCustomCache || request.method != "GET" || mime == null || cacheBlackList.any { it.isNotBlank() && url.contains(it) }) return null
        return try {
            val dir = cacheDir(context).apply { mkdirs() }
            // The name is the 32-hex-character MD5 of the full URL, query included, so each query
            // variant is stored separately.
            val file = File(dir, MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) })
            if (!file.exists()) {
                val connection = URL(url).openConnection() as HttpURLConnection
                // On a miss the file is fetched synchronously inside the interception call; a
                // non-200 status returns null, so the page loads normally.
                if (connection.responseCode != 200) return null
                val tmp = File(dir, file.name + ".tmp")
                connection.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                // Writing to .tmp and renaming means exists() above never sees a half-written
                // file.
                tmp.renameTo(file)
                trimCache(dir)
            }
            // Touching the modification time on every hit is what makes trimCache drop the least
            // recently used files first.
            file.setLastModified(System.currentTimeMillis())
            WebResourceResponse(mime, null, file.inputStream())
        } catch (e: Exception) {
            // Any I/O or URL error falls back to the wrapped client.
            null
        }
    }

    /** Drops the least recently used files until the folder fits in the cache size. */
    private fun trimCache(dir: File) {
        val files = dir.listFiles()?.sortedBy { it.lastModified() } ?: return
        // E.g. with a 100 MB limit and files of 60, 50 and 30 MB (oldest first), the 60 MB file is
        // deleted and 80 MB remain; a new file larger than the limit is itself deleted, so serving
        // it then fails and returns null.
        var total = files.sumOf { it.length() }
        for (f in files) {
            if (total <= cacheSize) break
            total -= f.length()
            f.delete()
        }
    }

    /** Hands every callback to the client the screen set, and serves cached files first. */
    private inner class CacheWebViewClient(private val client: WebViewClient) : WebViewClient() {
        /**
         * The cache is checked first; the screen's client is consulted only when it returns null.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
            cachedResponse(request) ?: client.shouldInterceptRequest(view, request)

        /**
         * Only the callbacks overridden here reach the wrapped client; any others use
         * WebViewClient's defaults.
         */
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = client.shouldOverrideUrlLoading(view, url)

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = client.shouldOverrideUrlLoading(view, request)

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = client.onPageStarted(view, url, favicon)

        override fun onPageFinished(view: WebView, url: String?) = client.onPageFinished(view, url)

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) =
            client.onReceivedError(view, errorCode, description, failingUrl)

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
            client.onReceivedError(view, request, error)

        /**
         * The SSL error decision is left entirely to the wrapped client.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) = client.onReceivedSslError(view, handler, error)
    }

    companion object {
        /**
         * Page scripts see the listener under this global name.
         */
        const val JS_BRIDGE_NAME = "CDJsBridge"

        /**
         * Keys are lowercase extensions; only these types are cached, each served with the listed
         * MIME type.
         */
        private val CACHED_TYPES = mapOf(
            "js" to "application/javascript", "css" to "text/css", "png" to "image/png", "jpg" to "image/jpeg",
            "jpeg" to "image/jpeg", "gif" to "image/gif", "webp" to "image/webp", "woff" to "font/woff", "woff2" to "font/woff2"
        )

        /**
         * The folder lives under the app cache directory, which the system may clear on its own;
         * cachedResponse recreates it with mkdirs.
         */
        private fun cacheDir(context: Context) = File(context.cacheDir, "cd_webview_cache")

        /** Empties the custom cache (the about screen's clear-cache entry). */
        fun clearCache(context: Context) {
            cacheDir(context).deleteRecursively()
        }
    }
}
