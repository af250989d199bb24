/*
 * Stores app-wide settings in a preference store named "settings". Each property's getter reads
 * and its setter writes one key through a single lazily built SharedPrefsHelper, with no caching
 * here, so a key that was never written returns its default.
 */
package com.tormelin.ereader.core.business.prefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.SharedPrefsHelper

object SettingsPreferencesHelper {

    /**
     * Saved data is found by these string values, not by the constant names, so changing a string
     * leaves existing saved values under the old key.
     */
    const val KEY_IS_AGREED_PRIVACY = "isAgreedPrivacy"
    const val KEY_APP_VERSION_NAME = "appVersionName"
    const val KEY_APP_VERSION_CODE = "appVersionCode"
    const val KEY_IS_FIRST_INSTALL = "isFirstLaunch"
    const val KEY_CHOSEN_GENDER = "chosedGender"
    const val KEY_CURRENT_LANG_ID = "currentLangId"

    const val DEF_CHOSEN_GENDER = 0
    const val DEF_IS_AGREED_PRIVACY = false
    const val DEF_IS_FIRST_INSTALL = true

    /**
     * CDApplication.CONTEXT is read on the first property access, not when this object loads.
     */
    val settingsPrefs: SharedPrefsHelper by lazy {
        SharedPrefsHelper(CDApplication.CONTEXT, "settings")
    }
    var isFirstInstall: Boolean
        get() = settingsPrefs.getBoolean(KEY_IS_FIRST_INSTALL, DEF_IS_FIRST_INSTALL)
        set(value) = settingsPrefs.putBoolean(KEY_IS_FIRST_INSTALL, value)
    var chosenGender: Int
        get() = settingsPrefs.getInt(KEY_CHOSEN_GENDER, DEF_CHOSEN_GENDER)
        set(value) = settingsPrefs.putInt(KEY_CHOSEN_GENDER, value)
    var currentLangId: Int
        get() = settingsPrefs.getInt(KEY_CURRENT_LANG_ID, -1)
        set(value) = settingsPrefs.putInt(KEY_CURRENT_LANG_ID, value)
    var isAgreedPrivacy: Boolean
        get() = settingsPrefs.getBoolean(KEY_IS_AGREED_PRIVACY, DEF_IS_AGREED_PRIVACY)
        set(value) = settingsPrefs.putBoolean(KEY_IS_AGREED_PRIVACY, value)
}
