/*
 * A PreferenceCache delegate that stores its key under the preferences name "settings", the same
 * name AppPrefs gives settingsHelper.
 */
package com.tormelin.ereader.sharedprefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.PreferenceCache

/**
 *@Description: 应用偏好设置
 */
class SettingsDelegate<T>(key:String, default: T)
    : PreferenceCache<T>(CDApplication.CONTEXT, key, default) {

    private val prefsName = "settings"

    override val preferencesName: String get() = prefsName
}
