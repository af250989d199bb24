/*
 * Binds a PreferenceCache of type T to the CDApplication context and the preference name
 * "settings", the same name SettingsPreferencesHelper uses.
 */
package com.tormelin.ereader.core.business.prefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.PreferenceCache

class SettingsPrefsDelegate<T>(name: String, default: T) :
    PreferenceCache<T>(CDApplication.CONTEXT, name, default) {

    companion object {
        const val PREFS_NAME = "settings"
    }

    override val preferencesName: String
        get() = PREFS_NAME
}
