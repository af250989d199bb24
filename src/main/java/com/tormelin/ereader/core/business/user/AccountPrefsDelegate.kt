/*
 * Property delegate that keeps one value under the given key, with a default, in the "account"
 * preferences using the application context.
 */
package com.tormelin.ereader.core.business.user

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.PreferenceCache

class AccountPrefsDelegate<T>(
    key: String,
    defaultValue: T
) : PreferenceCache<T>(CDApplication.CONTEXT, key, defaultValue) {

    override val preferencesName = "account"

    companion object {
        const val KEY_USER_INFO = "user"
    }

}
