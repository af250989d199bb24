/*
 * Collects the app's preference stores: the settings store comes from SettingsPreferencesHelper,
 * and four more named stores open lazily on first use with the application context. historyKey
 * builds the search-history key for the current language.
 */
package com.tormelin.ereader.sharedprefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.cache.SharedPrefsHelper

object AppPreferencesHelper {

    val settingsPrefs = SettingsPreferencesHelper.settingsPrefs

    /**
     * 应用业务相关配置
     */
    val appBizConfigPrefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "appBizConfigs") }

    /**
     * 历史搜索
     */
    val searchPrefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "search") }

    /**
     * 阅读
     */
    val readingPrefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "readingPrefs") }

    /**
     * 支付
     */
    val payPrefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "payPrefs") }

    /**
     * 获取历史搜索存储Key
     */
    val historyKey: String get() {
        return with(CDLanguageBizManager) {
            val currentLangId = getCurrentLangId()
            // The built-in language keeps the plain key "history", and any other id is appended,
            // so an id of 2 yields "history2".
            if (currentLangId != getBuiltInLangId()) {
                "history" + currentLangId
            } else {
                "history"
            }
        }
    }
}
