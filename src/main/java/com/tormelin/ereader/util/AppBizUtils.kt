/*
 * A singleton of app-level helpers for rich text with inline images, toasts, deep links, date
 * formatting, web URLs, cache files, payment checks and account switching. setHtmlText feeds each
 * image tag through loadImageDrawable, and handleServiceAction sends its action codes to
 * copyToClipboard, dialPhone and the two pay-status checks. saveDeepLink and getSavedDeepLink
 * share the "deepLinkPrefs" store under the key "url", and a read removes the saved link.
 * afterUserChangedClearOld blanks the user, session and send id that appendCommonParams later
 * reads, then deletes the whole base directory through clearAllCache.
 */
package com.tormelin.ereader.util

import com.alibaba.android.arouter.launcher.ARouter
import coil.target.Target as ImageTarget
import app.util.AppScopes

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import coil.imageLoader
import coil.request.ImageRequest

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.toastcompat.ToastCompat
import com.tormelin.ereader.pay.base.IPayInstance
import com.tormelin.ereader.pay.base.PayConstants
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.widget.UrlDrawableWrapper
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 业务工具类
 */
object AppBizUtils {

    // 先返回占位 drawable，图片加载完成后替换其内容
    fun loadImageDrawable(size: Int, view: TextView, url: String?): Drawable {
        val result = UrlDrawableWrapper(url)
        // The placeholder bounds are size wide and size*10/9 high with integer division, e.g. size
        // 36 gives 36x40 and size 20 gives 20x22.
        result.setBounds(0,0, size, size * 10/9)

        // Coil loads the image at the requested size into the custom target below, with crossfade
        // turned off.
        val request = ImageRequest.Builder(view.context)
            .data(url)
            .size(size)
            .target(object : ImageTarget {
                // No placeholder is set here; the wrapper returned below stands in until the load
                // succeeds.
                override fun onStart(placeholder: Drawable?) {

                }

                // The loaded drawable gets its own intrinsic bounds and is swapped into the
                // wrapper the TextView already holds. postInvalidate then asks the view to redraw
                // so the image appears.
                override fun onSuccess(drawable: Drawable) {
                    drawable.setBounds(0,0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    result.setWrappedDrawable(drawable)
                    view.postInvalidate()
                }

                // On failure nothing is swapped in, so the wrapper keeps only what it was given at
                // creation.
                override fun onError(error: Drawable?) {

                }
            })
            .crossfade(false)
            .build()

        // enqueue is asynchronous, so the wrapper is returned before the image arrives.
        view.context.imageLoader.enqueue(request)

        return result
    }

    /**
     * 显示添加到书架成功的toast
     */
    fun showAddToBookshelfSuccessToast(){
        // Any failure while building or showing the toast is only printed, so the caller never
        // sees an exception.
        try {
            val toast = Toast(CDApplication.RESOURCE_CONTEXT)
            toast.setGravity(Gravity.CENTER, 0, 0) // 居中显示
            // Inflated with a null parent because the view becomes the toast's own custom view.
            val view = LayoutInflater.from(CDApplication.RESOURCE_CONTEXT).inflate(
                R.layout.book_detail_add_to_bookshelf_success_toast_view,
                null
            )
            view.findViewById<TextView>(R.id.titleView).text =
                CDApplication.RESOURCE_CONTEXT.resources.getString(R.string.add_to_bookshelf_success)

            toast.view = view

            // The toast is shown through ToastCompat rather than by calling toast.show() directly.
            ToastCompat.make(CDApplication.RESOURCE_CONTEXT, toast).show()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @SuppressLint("RestrictedApi")
    fun setHtmlText(view: TextView, html: String) {
        // Called once for each img tag in the HTML. The image size is the text size in pixels, so
        // images scale with the font.
        val imageGetter = Html.ImageGetter { url ->
            loadImageDrawable(view.textSize.toInt(), view, url)
        }

        // The tag handler is null, so tags this Html parser does not know are dropped.
        view.text = Html.fromHtml(html, imageGetter, null)
    }

    /**
     * 保存深度链接
     */
    fun saveDeepLink(context: Context, url: String?) {
        // Null or blank input returns early, so a link saved earlier is not overwritten.
        if (url.isNullOrBlank()) {
            return
        }
        // Same store name and key that getSavedDeepLink reads and then removes.
        SharedPrefsHelper(context, "deepLinkPrefs").putString("url", url)
    }

    /**
     * 判断字体是否存在
     */
    fun isFontExists(name: String): Boolean {
        return try {
            // The name is appended as given under baseDirPath/fonts, the same tree that
            // clearAllCache deletes.
            val relPath = CDConstants.baseDirPath + "/fonts/" + name
            return File(relPath).exists()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Shows a hint in the view, or hides the view when there is none.
     */
    fun setHintText(view: TextView, text: String?) {
        view.text = text
        // Null, empty and whitespace-only text all hide the view with GONE, which also removes its
        // space from the layout.
        view.visibility = if (text.isNullOrBlank()) android.view.View.GONE else android.view.View.VISIBLE
    }

    /**
     * Whether the file name ends with one of the extensions (given without the dot), ignoring case.
     */
    fun isExtensionMatch(name: String, extensions: Array<String>): Boolean {
        // Extensions are given without the dot and matched at the end of the name, e.g.
        // "Book.EPUB" with ["epub"] is true. An empty array gives false.
        return extensions.any { name.endsWith(".$it", ignoreCase = true) }
    }

    /**
     * A short description of a file for error reports: its size and age, or that it is missing.
     */
    fun getFileBizExtend(path: String): String {
        val file = File(path)
        return if (file.exists()) "size=${file.length()},modified=${file.lastModified()}" else "missing"
    }

    fun containsAnyKeyword(text: String, keywords: Array<String>): Boolean {
        // Empty text or an empty keyword array gives false before any matching is done.
        if (text.isEmpty() || keywords.isEmpty()) return false
        for (keyword in keywords) {
            // Only the text is lowercased, and keywords are matched with case kept. So "Free Book"
            // matches "free" but not "Free". An empty keyword matches any non-empty text.
            if (text.lowercase(Locale.getDefault()).contains(keyword, ignoreCase = false)) {
                return true
            }
        }
        return false
    }

    /**
     * 处理客服动作
     * @param type 1 复制QQ 2 拨打电话 3 复制email 4 刷新
     */
    fun handleServiceAction(type: Int) {
        // Codes other than 1 to 4 do nothing.
        when (type) {
            1 -> {
                copyToClipboard(
                    CDApplication.CONTEXT,
                    CDApplication.RESOURCE_CONTEXT.getString(R.string.pay_help_qq)
                )
            }

            2 -> {
                dialPhone(
                    CDApplication.CONTEXT,
                    CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_phone)
                )
            }

            3 -> {
                copyToClipboard(
                    CDApplication.CONTEXT,
                    CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_email)
                )
            }

            4 -> {
                // The Google check always runs and the Huawei check runs only on Huawei builds.
                // Both swallow their errors, so the refresh toast is shown whatever they return.
                checkGooglePayStatus()

                if (CDConstants.IS_HUAWEI) {
                    checkHuaweiPayStatus()
                }

                ToastUtil.showToast(
                    CDApplication.RESOURCE_CONTEXT,
                    R.string.refresh_complete
                )
            }
        }
    }

    /**
     * 获取福利中心url
     */
    fun getWelfareCenterUrlWithBack(): String {
        val url = getWelfareCenterUrl()
        return try {
            val link = Uri.parse(url)
            // appendQueryParameter adds isshowback=1 even when the URL already has it. If parsing
            // throws, the URL comes back without the flag.
            link.buildUpon().appendQueryParameter("isshowback", "1").toString()
        } catch (e: Exception) {
            url
        }
    }

    /**
     * 获取福利中心url
     */
    fun getWelfareCenterUrl(): String {
        // A server-configured URL wins, and the built-in string resource is used only when that
        // value is null or blank.
        var url = ServerConfigManager.serverConfig.welfareCenterUrl
        if (url.isNullOrBlank()) {
            url = CDApplication.CONTEXT.getString(R.string.welfare_center_url)
        }
        return url
    }

    /**
     * 我的背包
     */
    fun getMyBackpackUrl(): String {
        // Same fallback as the welfare URL: server config first, then the string resource.
        var url = ServerConfigManager.serverConfig.myBackpackUrl
        if (url.isNullOrBlank()) {
            url = CDApplication.CONTEXT.getString(R.string.my_backpack_url)
        }
        return url
    }

    /**
     * 格式化日期
     */
    fun formatLocalDate(dateStr: String, withTime: Boolean = true): String {
        // The Chinese branch passes the raw string straight to DateTimeUtil. The other branch
        // parses it first and falls back to the input on any failure.
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            return if (withTime) {
                DateTimeUtil.getLocalDateTimeStr(dateStr)
            } else {
                DateTimeUtil.getLocalDateStr(dateStr)
            }
        } else {
            try {
                // The string is parsed first as a UTC date-time in the built-in locale, then as a
                // date only. If both give null, the input string is returned unchanged.
                var inputDate =
                    DateTimeUtil.utcDateTimeStrToLocalDate(
                        dateStr,
                        CDLanguageBizManager.getBuiltInLocale()
                    )
                if (inputDate == null) {
                    inputDate = DateTimeUtil.utcDateStrToLocalDate(dateStr)
                }
                if (inputDate == null) {
                    return dateStr
                }

                val result = if (withTime) {
                    DateTimeUtil.getLocalDateTimeStr(
                        inputDate,
                        CDLanguageBizManager.getBuiltInLocale()
                    )
                } else {
                    DateTimeUtil.getLocalDateStr(inputDate, CDLanguageBizManager.getBuiltInLocale())
                }

                // A null or blank formatted result also falls back to the original string, so
                // callers always get some text.
                if (result.isNullOrBlank()) {
                    return dateStr
                } else {
                    return result
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return dateStr
            }
        }
    }

    /**
     * 格式化精确时间
     */
    fun formatPreciseTime(dateStr: String): String {
        val inputDate: Date?
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            inputDate = try {
                // The Chinese branch parses "yyyy-MM-dd HH:mm:ss" with the default locale. Any
                // parse error returns the input unchanged.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr)
            } catch (e: Exception) {
                return dateStr
            }
        } else {
            inputDate = try {
                // The same two-step parse as formatLocalDate, but a null from both steps exits
                // early through the elvis return.
                DateTimeUtil.utcDateTimeStrToLocalDate(
                    dateStr,
                    CDLanguageBizManager.getBuiltInLocale()
                )
                    ?: DateTimeUtil.utcDateStrToLocalDate(dateStr)
                        ?: return dateStr
            } catch (e: Exception) {
                return dateStr
            }
        }
        if (inputDate == null) {
            return dateStr
        }

        // The output pattern drops the seconds, and non-Chinese builds put the month name first.
        val dateTimeFormat = if (CDConstants.IS_CHINESE_LANGUAGE) {
            "yyyy-MM-dd HH:mm"
        } else {
            "MMM dd, yyyy HH:mm"
        }

        // This plain format is computed first so that it can be returned when the pretty format
        // fails or is blank.
        val defaultResult = SimpleDateFormat(dateTimeFormat).format(inputDate)

        try {
            // PrettyDateFormat gets "## HH:mm" as its first pattern and the full pattern as its
            // second. Its result is used only when it is neither null nor blank.
            val format = PrettyDateFormat("## HH:mm", dateTimeFormat)
            return format.format(inputDate).takeIf { !it.isNullOrBlank() } ?: defaultResult
        } catch (e: Exception) {
            e.printStackTrace()
            return defaultResult
        }
    }

    /**
     * 获取深度链接
     */
    fun getSavedDeepLink(context: Context): String {

        val preferences =
            SharedPrefsHelper(context.applicationContext, "deepLinkPrefs")
        // The finally block removes the key even when getString throws, so a saved link is handed
        // out at most once.
        try {
            return preferences.getString("url")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            preferences.remove("url")
        }

        // Reached only when getString throws; the exception is printed and an empty string is
        // returned.
        return ""
    }

    /**
     * 读取文件为Base64
     */
    fun readFileAsBase64(path: String): String {
        // A blank path or a missing file gives an empty string, the same value returned when
        // reading fails.
        if (path.isBlank()) {
            return ""
        }
        val file = File(path)
        if (!file.exists()) {
            return ""
        }

        var result = ""
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            // readBytes loads the whole file into memory before it is Base64 encoded.
            val fileBytes = inputStream.readBytes()
            result = CipherUtil.base64EncodeToString(fileBytes)
        } catch (e: Exception) {
        } finally {
            // The stream is closed on every path, and errors while closing are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                }
            }
        }

        return result
    }

    /**
     * 复制到剪贴板
     */
    fun copyToClipboard(context: Context, text: String): Boolean {
        // Returns true only after the clip is set and the toast has been shown. Any exception on
        // the way, including a failed toast, returns false.
        return try {
            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", text))
            ToastUtil.showToastShort(
                context,
                context.getString(R.string.copyed_to_clipboard, text)
            )
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * 清空下载和预览缓存
     */
    fun clearDownloadAndPreviewCache() {
        try {
            // 清理下载目录
            File(CDConstants.baseDirPath + "/download").run {
                // Only the download and preview folders under baseDirPath are removed, and fonts
                // and other files stay. The trailing slash on the preview path makes no difference
                // to File.
                if (exists() && isDirectory) {
                    deleteRecursively()
                }
            }

            // 清理预览目录
            File(CDConstants.baseDirPath + "/preview/").run {
                if (exists() && isDirectory) {
                    deleteRecursively()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 清理所有缓存
     */
    fun clearAllCache() {
        try {
            // Deletes the whole base directory, including downloads, previews and fonts. A partial
            // failure of deleteRecursively is not reported.
            File(CDConstants.baseDirPath).run {
                if (exists()) {
                    this.deleteRecursively()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 检查支付状态
     */
    fun checkHuaweiPayStatus() {
        // ARouter resolves the route to an object that is cast to IPayInstance. If there is no
        // route, the safe call skips the check. A wrong type throws ClassCastException, which is
        // caught here.
        try {
            (ARouter.getInstance().build("/cd_pay_huawei/pay")
                .navigation() as IPayInstance?)?.checkPayStatus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查支付状态
     */
    fun checkGooglePayStatus() {
        // Same lookup as the Huawei check, using the Google pay route.
        try {
            (ARouter.getInstance().build("/cd_pay_google/pay")
                .navigation() as IPayInstance?)?.checkPayStatus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 打开拨号界面
     */
    fun dialPhone(context: Context, phone: String) {
        // ACTION_DIAL opens the dialer with the number already filled in; it does not place the
        // call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.setData(Uri.parse("tel:$phone"))
        // A non-activity context such as CDApplication.CONTEXT needs a new task to start the dialer.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun appendCommonParams(url: String): String {
        var result = url
        try {
            // Every parameter is appended to the URL. An existing parameter with the same name is
            // not replaced, so it can appear twice.
            result = Uri.parse(url).buildUpon()
                .appendQueryParameter("sid", CDId.userSession)
                .appendQueryParameter("mt", "4")
                .appendQueryParameter("pt", "2")
                .appendQueryParameter("x", CDConstants.PRODUCT_X)
                .appendQueryParameter("chl", CDConstants.CHANNEL)
                .appendQueryParameter("ver", CDConstants.PROTOCOL_VERSION.toString())
                .appendQueryParameter("corever", "3")
                .appendQueryParameter("UniqueAppId", CDConstants.UNIQUE_APP_ID)
                .appendQueryParameter("guid", CDId.guid)
                .appendQueryParameter("xguid", CDId.xguid)
                .appendQueryParameter(
                    "LangId",
                    CDLanguageBizManager.getCurrentLangId().toString()
                )
                .appendQueryParameter("AndroidIdForDeviceGUID", CDId.getAndroidId())
                .appendQueryParameter("UniqueCdReaderId", CDId.getAndroidId())
                .appendQueryParameter(
                    "configVer",
                    PayConstants.RECHARGE_ITEM_CONFIG_VERSION.toString()
                )
                .appendQueryParameter("userid", (UserManager.user?.userId ?: "").toString())
                .appendQueryParameter("uid", (UserManager.user?.userId ?: "").toString())
                .appendQueryParameter("nickname", UserManager.user?.nickname ?: "")
                .appendQueryParameter("idfa", CDId.getGaid())
                .appendQueryParameter(
                    "UtcOffset",
                    DateTimeUtil.getUTCOffset().toString()
                )
                .appendQueryParameter("appver", AppInfoUtils.getVersionName(CDApplication.CONTEXT))
                .appendQueryParameter("sysreleasever", Build.VERSION.RELEASE)
                .appendQueryParameter(
                    "notchscreen",
                    DisplayUtil.getStatusBarHeight(CDApplication.CONTEXT).toString()
                )
                .appendQueryParameter(
                    "naviBarHeight",
                    DisplayUtil.getNavigationBarHeight(CDApplication.CONTEXT).toString()
                )
                .appendQueryParameter(
                    "sw",
                    DisplayUtil.getScreenWidth(CDApplication.CONTEXT).toString()
                )
                .appendQueryParameter(
                    "sh",
                    DisplayUtil.getScreenHeight(CDApplication.CONTEXT).toString()
                )
                .appendQueryParameter("device", Build.MODEL)
                .appendQueryParameter(
                    "syslanguage",
                    AppInfoUtils.getLocale().toString()
                ).apply {
                    // The check is a substring test on the whole URL, so "sendid" anywhere in it,
                    // even in the path, stops the parameter being added. It is also skipped when
                    // no send id is stored.
                    if (!url.contains("sendid") && !CDConstants.getSendId()
                            .isNullOrEmpty()
                    ) {
                        appendQueryParameter("sendid", CDConstants.getSendId())
                    }
                }.toString()
        } catch (e: Exception) {
            // result still holds the original URL here, because the assignment only happens once
            // the whole chain has succeeded.
            return result
        }
        return result
    }

    /**
     * Get Help Center url
     */
    fun getHelpCenterUrl(): String {
        // The help, terms, privacy, membership and renewal URLs come only from string resources.
        // Unlike the welfare and backpack URLs, they never read server config.
        return CDApplication.CONTEXT.getString(R.string.user_help_center_url)
    }

    /**
     * Terms of Service Agreement
     */
    fun getTermsOfServiceUrl(): String {
        return CDApplication.CONTEXT.getString(R.string.terms_of_service_url)
    }

    /**
     * Privacy Policy
     */
    fun getPrivacyPolicyUrl(): String {
        return CDApplication.CONTEXT.getString(R.string.privacy_policy_url)
    }

    fun getMembershipServiceAgreementUrl(): String {
        return CDApplication.CONTEXT.getString(R.string.membership_service_agreement_url)
    }

    /**
     * Auto Renewal Agreement
     */
    fun getAutoRenewalAgreementUrl(): String {
        return CDApplication.CONTEXT.getString(R.string.auto_renewal_agreement_url)
    }

    /**
     * Check Report NotificationPermission Status
     */
    fun checkReportNotificationPermissionStatus() {
        // Runs on the IO scope without waiting. The JSON reported holds a fixed position and type,
        // with serial set to 2 when notifications are disabled and 1 when they are enabled.
        AppScopes.ioScope.launch {
            val poKey = HashMap<String, Any>()
            poKey["position"] = 15250000L
            poKey["type"] = 1
            poKey["serial"] =
                if (!NotificationUtil.isNotificationPermissionEnabled(CDApplication.CONTEXT)) {
                    2
                } else {
                    1
                }
            SensorsDataHelper.reportCDExposure(GsonUtil.toJsonStr(poKey))
        }
    }

    suspend fun afterUserChangedGetNew() {
        // Runs on the IO dispatcher. autoLogin is called first, then "userChanged" is posted, so
        // observers are notified after it returns.
        withContext(Dispatchers.IO) {
            val repository = UserRepository.getInstance()
            // 再次拉取用户信息
            repository.autoLogin()

            LiveEventBus.get<Unit>("userChanged")
                .post(Unit)

            // 再次拉取书架信息
            BookshelfRepository.getInstance().fetchBookshelfPageFromNetwork()

            LiveEventBus.get<Unit>("notifyBookshelfWatchAdTaskUpdate")
                .post(Unit)
        }
    }

    suspend fun afterUserChangedClearOld() {
        // Runs on the IO dispatcher and posts no events. After it runs, appendCommonParams sends
        // an empty sid and empty user fields, and the deleted cache directory takes downloads and
        // fonts with it.
        withContext(Dispatchers.IO) {
            UserManager.user = null
            CDId.userSession = ""
            CDConstants.forceClearSendId()
            clearAllCache()
        }
    }
}
