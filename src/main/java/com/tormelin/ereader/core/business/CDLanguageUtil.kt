/*
 * Chooses the display locale from the package name, caches it, maps it to a numeric language code
 * and applies it to a Context. getLocale decides the locale and memoises it, and getCurrentLangId
 * and setLanguage both go through it, so the first call fixes the result for the life of the
 * process. Unrecognised packages fall back to simplified Chinese, and an exception while deciding
 * falls back to the device default locale.
 */
package com.tormelin.ereader.core.business

import android.content.Context
import android.os.Build

import com.tormelin.ereader.core.component.util.AppInfoUtils

import java.util.Locale

object CDLanguageUtil {
    /**
     * Ids returned by getCurrentLangId; CODE_UNKNOWN covers any locale not listed below, such as a
     * device default picked after an exception.
     */
    const val CODE_UNKNOWN = 0
    const val CODE_SIMPLIFIED_CHINESE = 1
    const val CODE_TRADITIONAL_CHINESE = 2
    const val CODE_ENGLISH = 3
    const val CODE_SPANISH = 4
    const val CODE_PORTUGUESE = 5
    const val CODE_FRENCH = 6

    val SPANISH = Locale("es", "ES")
    val PORTUGUESE = Locale("pt", "PT")
    val FRENCH = Locale("fr", "FR")

    val supportedLocales: List<Locale> =
        arrayListOf(
            Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE,
            Locale.ENGLISH,
            SPANISH,
            PORTUGUESE,
            FRENCH
        )

    /**
     * Cached result of getLocale; it is only ever assigned there and never cleared, so later
     * locale changes are not picked up.
     */
    private var currentLocale: Locale? = null

    //每个包的默认语言

    fun getLocale(context: Context): Locale {
        currentLocale?.let {
            return it
        }

        try {
            val packageName = context.packageName

            if (packageName != null) {
                when (packageName) {
                    "com.tormelin.ereader3.tww" -> {
                        //台湾
                        val appFirstLocale = AppInfoUtils.getLocale()
                        // Simplified Chinese is chosen only for zh-CN without the Hant script, and
                        // the script is checked only on API 21 and later. For example, zh-Hant-CN
                        // gives traditional, zh-CN gives simplified and en-US gives traditional.
                        currentLocale = if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                                    !appFirstLocale.script.equals("hant", true)) &&
                            appFirstLocale.language == Locale.SIMPLIFIED_CHINESE.language &&
                            appFirstLocale.country == Locale.SIMPLIFIED_CHINESE.country
                        ) {
                            Locale.SIMPLIFIED_CHINESE
                        } else {
                            Locale.TRADITIONAL_CHINESE
                        }
                    }

                    "com.tormelin.ereader3.en" -> {
                        currentLocale = Locale.ENGLISH
                    }

                    "com.tormelin.ereader3.fr" -> {
                        //法国
                        currentLocale = FRENCH
                    }

                    "com.tormelin.ereader3.pt" -> {
                        //葡萄牙
                        currentLocale = PORTUGUESE
                    }

                    "com.tormelin.ereader3.es" -> {
                        //西班牙
                        currentLocale = SPANISH
                    }

                    else -> {
                        currentLocale = Locale.SIMPLIFIED_CHINESE
                    }
                }
            } else {
                currentLocale = Locale.SIMPLIFIED_CHINESE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including one from AppInfoUtils, lands here, and the device default
            // may match none of the supported locales.
            currentLocale = Locale.getDefault()
        }
        return currentLocale!!
    }

    fun getCurrentLangId(context: Context): Int {
        val currentLocale = getLocale(context)

        // Matching uses Locale equality, so the whole locale must equal a listed one; en-US, for
        // instance, gives CODE_UNKNOWN.
        val id = when (currentLocale) {
            Locale.SIMPLIFIED_CHINESE -> {
                CODE_SIMPLIFIED_CHINESE
            }

            Locale.TRADITIONAL_CHINESE -> {
                CODE_TRADITIONAL_CHINESE
            }

            Locale.ENGLISH -> {
                CODE_ENGLISH
            }

            SPANISH -> {
                CODE_SPANISH
            }

            PORTUGUESE -> {
                CODE_PORTUGUESE
            }

            FRENCH -> {
                CODE_FRENCH
            }

            else -> {
                CODE_UNKNOWN
            }
        }
        return id
    }

    fun setLanguage(context: Context): Context {
        try {
            val locale = getLocale(context)
            // Any Throwable leaves the original context in use.
            return AppInfoUtils.updateLocale(context, locale)
        } catch (e: Throwable) {
            e.printStackTrace()
            return context
        }
    }
}
