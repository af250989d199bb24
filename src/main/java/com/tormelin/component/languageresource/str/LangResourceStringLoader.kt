/*
 * Restring strings loader that reports the locale list shared with CDLanguageResourceManager and
 * returns no strings, arrays or plurals, so it contributes no text of its own.
 */
package com.tormelin.component.languageresource.str

import com.tormelin.component.languageresource.CDLanguageResourceManager
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.Restring
import java.util.ArrayList
import java.util.Locale

/**
 * Restring string loader
 *
 */
internal object LangResourceStringLoader : Restring.StringsLoader {

    /**
     * This is the manager's list instance, not a copy, so later init calls change what getLocales
     * returns.
     */
    private val locales = CDLanguageResourceManager.supportedLocales

    override fun getLocales(): ArrayList<Locale> = locales

    /**
     * Returns an empty map for every locale, as do the two methods below.
     */
    override fun getStrings(locale: Locale): Map<String, CharSequence> {
        return emptyMap()
    }

    override fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>> {
        return emptyMap()
    }

    override fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>> {
        return emptyMap()
    }

}
