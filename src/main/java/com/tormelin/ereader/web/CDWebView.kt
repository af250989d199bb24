package com.tormelin.ereader.web

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 将WebView的JavaScript调用改成通用
 */
class CDWebView : WebView {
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
        textZoom = 100
        setRenderPriority(WebSettings.RenderPriority.HIGH)
        layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        useWideViewPort = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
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
            val builder = StringBuilder("javascript:$function(")
            if (!args.isNullOrEmpty()) {
                args.forEachIndexed { i, any ->
                    if (any != null) {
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
            SensorsDataAutoTrackHelper.loadUrl2(this, js)
        } catch (t: Throwable) {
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
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        sb.append('\'')
        return sb.toString()
    }
}
