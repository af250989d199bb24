/*
 * Stateless helpers for the customer-service UI: converting dp to pixels, hiding the soft
 * keyboard, reading and applying a locale, rendering HTML text with custom link spans, and
 * checking whether a named activity heads the running task. Both link methods share one pipeline.
 * They build HTML, parse it with Html.fromHtml, and swap each URLSpan for a UrlClickableSpan plus
 * an optional colour span over the same range. They then run the result through EmojiManager and
 * pick a movement method based on whether a listener was given. The locale and activity helpers
 * catch exceptions and fall back to a default rather than throw.
 */
package com.tormelin.component.customservice.util

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.tormelin.component.customservice.model.PullMsgContentReplyLinkUrl
import com.tormelin.component.emoji.EmojiManager
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Locale

object CustomServiceHelper {
    //dp 转 px
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px rather than 27.
        return (dpValue * scale + 0.5f).toInt()
    }

    //隐藏软键盘
    fun hideKeyboard(editText: View?) {
        editText?.let {
            // A view with no window token is not attached to a window, so there is nothing to hide
            // and the call is skipped.
            if (it.windowToken != null) {
                val inputManager: InputMethodManager =
                    it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    fun getCurrentLocale(): Locale {
        try {
            // On API 24+ the first entry of the adjusted default LocaleList is used; any exception
            // falls through to Locale.getDefault().
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList.getAdjustedDefault().get(0)
            } else {
                Locale.getDefault()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Locale.getDefault()
    }

    fun attachLocale(context: Context, locale: Locale): Context {
        try {
            // This sets the process-wide default locale as well as the resources' configuration,
            // so later Locale.getDefault() calls also see it.
            Locale.setDefault(locale)
            val res = context.resources
            val config: Configuration = res.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale)
                res.updateConfiguration(config, res.displayMetrics)
                // On API 24+ the returned value is a new configuration context carrying the
                // locale, so callers need to use it rather than the context they passed in.
                return context.createConfigurationContext(config)
            } else {
                config.setLocale(locale)
                res.updateConfiguration(config, res.displayMetrics)
                res.updateConfiguration(config, res.displayMetrics)
                // Below API 24 the locale is written into the existing resources and the same
                // context is returned.
                return context
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return context
    }

    fun setLinkifiedHtml(textView: TextView, text: String, linkColor: Int, listener: CustomLinkListener?) {
        // Blank text returns early and leaves the TextView's current text untouched.
        if (text.isBlank()) {
            return
        }
        val context = textView.context
        // Real newlines and literal backslash-n sequences are turned into <br> because
        // Html.fromHtml treats plain line breaks as whitespace; for example the characters a,
        // backslash, n, b become a<br>b.
        val replaceText = text.replace("\n", "<br>").replace("\\r\\n", "<br>").replace("\\n", "<br>")
        val html = Html.fromHtml(replaceText)
        val span = SpannableStringBuilder(html)
        // Offsets are read from the parsed html while edits go to the copy in span; both hold the
        // same text, so the offsets carry over.
        val spans = html.getSpans(0, html.length, URLSpan::class.java)
        if (spans != null && spans.isNotEmpty()) {
            for (sp in spans) {
                val start = html.getSpanStart(sp)
                val end = html.getSpanEnd(sp)
                val clickableSpan = UrlClickableSpan(sp.url)
                // Each URLSpan is removed and a UrlClickableSpan is set over the same range, so
                // taps go through that class instead of the default URL handling.
                span.removeSpan(sp)
                span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // A linkColor of 0 keeps the default link styling; any other value adds a
                // ForegroundColorSpan over the link.
                if (linkColor != 0) {
                    span.setSpan(ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        // Emoji parsing runs last, on the finished spannable, sized to the TextView's text size in
        // pixels truncated to Int.
        textView.text = EmojiManager.getInstance(textView.context).parseEmoji(span, textView.textSize.toInt())
        // Without a listener the stock LinkMovementMethod handles link taps; with one,
        // CustomLinkMovementMethod is built around it. Both paths then turn off focus (API 26+),
        // click and long-click on the view itself.
        if (listener == null) {
            textView.movementMethod = LinkMovementMethod.getInstance()
            if (Build.VERSION.SDK_INT >= 26) {
                textView.focusable = View.NOT_FOCUSABLE
            }
            textView.isClickable = false
            textView.isLongClickable = false
        } else {
            textView.movementMethod = CustomLinkMovementMethod(listener)
            if (Build.VERSION.SDK_INT >= 26) {
                textView.focusable = View.NOT_FOCUSABLE
            }
            textView.isClickable = false
            textView.isLongClickable = false
        }
    }

    fun setLinkList(textView: TextView, linkList: ArrayList<PullMsgContentReplyLinkUrl>, linkColor:Int, listener: CustomLinkListener?) {
        // An empty list returns early and leaves the view untouched; otherwise one anchor per
        // entry is built and fed through the same span pipeline as setLinkifiedHtml.
        if (linkList.isEmpty()) {
            return
        }
        var linkText = ""
        // Each link is URL-decoded as UTF-8 before going into the href, and the display text is
        // inserted as is; two entries A and B give <a href='…'>A</a><br><a href='…'>B</a>. A
        // malformed percent escape makes URLDecoder throw, and nothing here catches it.
        linkList.forEachIndexed { index, pullMsgContentReplyLinkUrl ->
            linkText+="<a href='${URLDecoder.decode(pullMsgContentReplyLinkUrl.link, "UTF-8")}'>${pullMsgContentReplyLinkUrl.text}</a>"
            if (index != linkList.size -1) {
                linkText+="<br>"
            }
        }
        val html = Html.fromHtml(linkText)
        val span = SpannableStringBuilder(html)
        val spans = html.getSpans(0, html.length, URLSpan::class.java)
        if (spans != null && spans.isNotEmpty()) {
            for (sp in spans) {
                val start = html.getSpanStart(sp)
                val end = html.getSpanEnd(sp)
                textView.context
                val clickableSpan = UrlClickableSpan(sp.url)
                span.removeSpan(sp)
                span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (linkColor != 0) {
                    span.setSpan(ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        textView.text = EmojiManager.getInstance(textView.context).parseEmoji(span, textView.textSize.toInt())
        if (listener == null) {
            textView.movementMethod = LinkMovementMethod.getInstance()
            if (Build.VERSION.SDK_INT >= 26) {
                textView.focusable = View.NOT_FOCUSABLE
            }
            textView.isClickable = false
            textView.isLongClickable = false
        } else {
            textView.movementMethod = CustomLinkMovementMethod(listener)
            if (Build.VERSION.SDK_INT >= 26) {
                textView.focusable = View.NOT_FOCUSABLE
            }
            textView.isClickable = false
            textView.isLongClickable = false
        }
    }

    /**
     * Only the single most recent task is requested; the method returns true if its top activity's
     * string contains activityName, ignoring case, and false on any exception.
     */
    fun isTopActivity(context: Context, activityName: String): Boolean {
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningTaskInfos: List<ActivityManager.RunningTaskInfo>? = activityManager.getRunningTasks(1)
            if (runningTaskInfos != null) {
                for (item in runningTaskInfos) {
                    //包名/首页名
                    val top = "${item.topActivity}"
                    if (top.contains(activityName, ignoreCase = true)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
