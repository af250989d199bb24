/*
 * Keeps the app's common preferences in one object: first-launch, privacy consent and gender go
 * through SettingsDelegate, search history through SearchDelegate, and reading and payment prefs
 * are handed out as SharedPrefsHelper instances.
 */
package com.tormelin.ereader.sharedprefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.SharedPrefsHelper

/**
 *@Description: 常用sharedPrefs
 */
object AppPrefs {
    private val firstLaunchPrefs = SettingsDelegate("isFirstLaunch", true)
    private val agreedPrivacyPrefs = SettingsDelegate("isAgreedPrivacy", false)
    private val genderPrefs = SettingsDelegate("chosedGender", 0)
    /**
     * Helpers are built on first access, but the delegates read CDApplication.CONTEXT when
     * AppPrefs initializes, so it must be set first.
     */
    val settingsHelper by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "settings") }

    private val historyPrefs = SearchDelegate("history", "")
    private val readingHelper by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "readingPrefs") }
    private val payHelper by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "payPrefs") }

    /** 第一次安装 */
    var isFirstInstall by firstLaunchPrefs
    /** 是否同意隐私协议*/
    var isAgreedPrivacy by agreedPrivacyPrefs
    /** 用户性别选择 */
    var chosenGender by genderPrefs

    /**
     * 搜索历史记录
     */
    var searchHistoryStr by historyPrefs

    /** 阅读页偏好*/
    val readingPrefs get() = readingHelper
    val payPrefs get() = payHelper


}
