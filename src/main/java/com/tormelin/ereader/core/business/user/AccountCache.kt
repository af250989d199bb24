/*
 * Binds a typed key and default value to the shared "account" preferences file through the
 * application-wide context, so it can back delegated properties.
 */
package com.tormelin.ereader.core.business.user

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.PreferenceCache

class AccountCache<T>(key: String, value: T) :
    PreferenceCache<T>(CDApplication.CONTEXT, key, value) {
    companion object {

    }

    override val preferencesName: String = "account"
}
