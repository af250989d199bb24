package com.tormelin.ereader.core.business.langresource

import com.tormelin.ereader.core.business.LanguageManager
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww
import java.util.Locale

object EmptyLangProvider : Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    /**
     * Captured when the object is first initialised.
     */
    private val supportedLocales = LanguageManager.supportedLocales

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(): List<Locale> {
        return supportedLocales
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(locale: Locale): Map<String, CharSequence> {
        return mapOf()
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(locale: Locale): Map<String, Array<CharSequence>> {
        return mapOf()
    }

    override fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>> {
        return mapOf()
    }
}
