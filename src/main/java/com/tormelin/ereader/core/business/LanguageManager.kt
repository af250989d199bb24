/*
 * Picks the app's display locale from its package name, caches it for the process, maps it to a
 * numeric code and wraps a context with it. resolveLocale computes the locale once, and
 * getLocaleCode and localizedContext both go through it, so the first context passed decides the
 * cached result.
 */
package com.tormelin.ereader.core.business

import android.content.Context
import android.os.Build
import com.tormelin.ereader.core.component.util.AppInfoUtils
import java.util.Locale

object LanguageManager {
    /**
     * Set on the first resolveLocale call and not reassigned afterwards, because later calls
     * return early through the isInitialized check.
     */
    private lateinit var currentLocale: Locale

    private val localeSpain = Locale("es", "ES")
    private val localePortugal = Locale("pt", "PT")
    private val localeFrance = Locale("fr", "FR")

    val supportedLocales: List<Locale> = listOf(
        Locale.SIMPLIFIED_CHINESE,
        Locale.TRADITIONAL_CHINESE,
        Locale.ENGLISH,
        localeSpain,
        localePortugal,
        localeFrance
    )

    fun resolveLocale(context: Context): Locale {
        if (::currentLocale.isInitialized) {
            return currentLocale
        }

        // 根据应用的渠道包名来判断语言
        try {
            currentLocale = when (context.packageName) {
                "com.tormelin.ereader3.tww" -> {
                    val systemLocale = AppInfoUtils.getLocale()
                    // 只有非繁体脚本的简体中文（中国）系统语言使用简体，其余使用繁体
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && systemLocale.script.equals("hant", true) // 是否是繁体的脚本
                        || !(systemLocale.language == Locale.SIMPLIFIED_CHINESE.language && systemLocale.country == Locale.SIMPLIFIED_CHINESE.country)
                    ) {
                        Locale.TRADITIONAL_CHINESE
                    } else {
                        Locale.SIMPLIFIED_CHINESE
                    }
                }
                "com.tormelin.ereader3.en" -> Locale.ENGLISH
                "com.tormelin.ereader3.es" -> localeSpain
                "com.tormelin.ereader3.pt" -> localePortugal
                "com.tormelin.ereader3.fr" -> localeFrance
                else -> Locale.SIMPLIFIED_CHINESE
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            // Any exception falls back to the device default locale, which may be outside
            // supportedLocales and would then map to code 0.
            currentLocale = Locale.getDefault()
        }
        return currentLocale
    }

    /**
     * 获取当前设置语言的 code
     * @param context 使用指定 context 获取
     * @return 语言 code，未知语言为 0
     */
    fun getLocaleCode(context: Context): Int {
        // Locale equality also compares country, so a fallback default such as en-US gives 0
        // rather than 3, since ENGLISH has no country.
        return when (resolveLocale(context)) {
            Locale.SIMPLIFIED_CHINESE -> 1
            Locale.TRADITIONAL_CHINESE -> 2
            Locale.ENGLISH -> 3
            localeSpain -> 4
            localePortugal -> 5
            localeFrance -> 6
            else -> 0
        }
    }

    /**
     * 获取本地化的 Context
     */
    fun localizedContext(context: Context): Context {
        try {
            val locale = resolveLocale(context)
            return AppInfoUtils.updateLocale(context, locale)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
            return context
        }
    }
}
