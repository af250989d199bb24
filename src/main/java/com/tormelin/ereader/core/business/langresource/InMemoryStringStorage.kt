/*
 * Keeps localized strings, plural forms and string arrays in memory, grouped by locale, as a
 * repository for the restring library. Every setter first runs an ensure chain. That chain creates
 * empty maps for the locale in all three stores and records the locale as supported. The bulk
 * setters then replace that locale's contents. Getters look up by locale and key, and return null
 * or an empty map when nothing is stored. Nothing is persisted.
 */
package com.tormelin.ereader.core.business.langresource

import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.StringRepository
import java.util.Locale

class InMemoryStringStorage : StringRepository {
    private val strings: MutableMap<Locale, MutableMap<String, CharSequence>> = mutableMapOf()
    private val pluralStrings: MutableMap<Locale, MutableMap<String, Map<PluralKeyword, CharSequence>>> = mutableMapOf()
    private val stringArrays: MutableMap<Locale, MutableMap<String, Array<CharSequence>>> = mutableMapOf()

    /**
     * Filled only through ensureLocale and never removed, so a locale stays supported even after
     * its maps are set to empty.
     */
    private val locales: MutableSet<Locale> = mutableSetOf()

    override val supportedLocales: Set<Locale> get() =
        locales

    /**
     * Entering the chain at ensureStringsMap registers the locale everywhere: setStrings for a new
     * locale also gives it empty plural and array maps.
     */
    override fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        ensureStringsMap(locale)
        this.strings[locale]?.apply {
            clear()
            putAll(strings)
        }
    }

    override fun getString(locale: Locale, key: String): CharSequence? =
        strings[locale]?.get(key)

    /**
     * Returns a copy of the locale's map, so caller changes don't reach the stored strings; an
     * unknown locale gives an empty map.
     */
    override fun getStrings(locale: Locale): Map<String, CharSequence> =
        strings[locale]?.toMap() ?: mapOf()

    override fun getQuantityString(locale: Locale, key: String): Map<PluralKeyword, CharSequence>? {
        return pluralStrings[locale]?.let { it[key] }
    }

    override fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>> {
        return pluralStrings[locale]?.toMap() ?: mapOf()
    }

    override fun setQuantityStrings(
        locale: Locale,
        quantityStrings: Map<String, Map<PluralKeyword, CharSequence>>
    ) {
        ensurePluralStringsMap(locale)
        pluralStrings[locale]?.apply {
            clear()
            putAll(quantityStrings)
        }
    }

    override fun getStringArray(locale: Locale, key: String): Array<out CharSequence>? =
        getStringArrays(locale)[key]

    /**
     * Unlike setStringArrays, this adds or overwrites a single key and keeps the locale's other
     * arrays.
     */
    override fun setStringArray(locale: Locale, key: String, stringArray: Array<CharSequence>) {
        ensureStringArraysMap(locale)
        stringArrays[locale]?.put(key, stringArray)
    }

    /**
     * Returns the stored map itself, not a copy as getStrings does.
     */
    override fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>> =
        stringArrays[locale] ?: mapOf()

    override fun setStringArrays(locale: Locale, stringArrays: Map<String, Array<CharSequence>>) {
        ensureStringArraysMap(locale)
        this.stringArrays[locale]?.apply {
            clear()
            putAll(stringArrays)
        }
    }

    // Each ensure step also runs the following ones, so the locale ends up registered everywhere.
    private fun ensureStringsMap(locale: Locale) {
        if (!strings.contains(locale)) {
            strings[locale] = mutableMapOf()
        }
        ensurePluralStringsMap(locale)
    }

    private fun ensurePluralStringsMap(locale: Locale) {
        if (!pluralStrings.contains(locale)) {
            pluralStrings[locale] = mutableMapOf()
        }
        ensureStringArraysMap(locale)
    }

    private fun ensureStringArraysMap(locale: Locale) {
        if (!stringArrays.contains(locale)) {
            stringArrays[locale] = mutableMapOf()
        }
        ensureLocale(locale)
    }

    private fun ensureLocale(locale: Locale) {
        if (!supportedLocales.contains(locale)) {
            locales.add(locale)
        }
    }
}
