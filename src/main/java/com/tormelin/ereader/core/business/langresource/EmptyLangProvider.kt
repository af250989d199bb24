/*
 * Supplies the Restring library with the locale list from LanguageManager and no strings, string
 * arrays or plurals, so every text lookup must be answered by some other source.
 */
package com.tormelin.ereader.core.business.langresource

import com.tormelin.ereader.core.business.LanguageManager
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.Restring
import java.util.Locale

object EmptyLangProvider : Restring.StringsLoader {

    /**
     * Read once, when the object is first used, and returned unchanged by getLocales.
     */
    private val supportedLocales = LanguageManager.supportedLocales

    override fun getLocales(): List<Locale> {
        return supportedLocales
    }

    override fun getStrings(locale: Locale): Map<String, CharSequence> {
        return mapOf()
    }

    override fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>> {
        return mapOf()
    }

    override fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>> {
        return mapOf()
    }
}
