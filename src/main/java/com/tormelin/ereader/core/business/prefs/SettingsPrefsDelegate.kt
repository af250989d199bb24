package com.tormelin.ereader.core.business.prefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.properties.DefaultSharedPrefsDelegate

class SettingsPrefsDelegate<T>(name: String, default: T) :
    DefaultSharedPrefsDelegate<T>(CDApplication.CONTEXT, name, default) {

    companion object {
        /**
         * Same file name as SettingsPreferencesHelper uses, so delegate properties and the helper
         * read and write one shared store.
         */
        const val PREFS_NAME = "settings"
    }

    override val prefsName: String
        get() = PREFS_NAME
}
