/*
 * A PreferenceCache delegate that stores its key under the preferences name "search", apart from
 * the settings values.
 */
package com.tormelin.ereader.sharedprefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.PreferenceCache

/**
 *@Description: 搜索记录
 */
class SearchDelegate<T>(key:String, default: T)
    : PreferenceCache<T>(CDApplication.CONTEXT, key, default) {

    private val prefsName = "search"

    override val preferencesName: String get() = prefsName

}
