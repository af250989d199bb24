// Stands for Restring (dev.b3nedikt.restring): strings put at runtime per locale override the app's
// string resources in contexts wrapped by wrapContext; ids with no such string keep the app's own.
package dev.b3nedikt.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import java.util.Locale

object Restring {

    /** The locale whose strings the wrapped resources serve. */
    @JvmStatic
    var locale: Locale = Locale.getDefault()

    internal var stringRepository: StringRepository? = null
        private set

    /** Supplies strings to load into the repository at init. */
    interface StringsLoader {
        fun getLocales(): List<Locale>
        fun getStrings(locale: Locale): Map<String, CharSequence>
        fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>>
        fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>>
    }

    @JvmStatic
    fun init(context: Context, config: RestringConfig) {
        stringRepository = config.stringRepository
        val loader = config.stringsLoader ?: return
        if (config.loadAsync) {
            Thread({ load(config.stringRepository, loader) }, "restring-loader").start()
        } else {
            load(config.stringRepository, loader)
        }
    }

    /** Replaces the strings held for [locale]. */
    @JvmStatic
    fun putStrings(locale: Locale, strings: Map<String, CharSequence>) {
        requireNotNull(stringRepository) { "Restring.init was not called" }.setStrings(locale, strings)
    }

    /** A context whose resources serve the repository's strings for [locale] first. */
    @JvmStatic
    fun wrapContext(context: Context): Context = RestringContextWrapper(context)

    // Only what the loader has is written, so an empty loader leaves strings put meanwhile alone.
    private fun load(repository: StringRepository, loader: StringsLoader) {
        for (locale in loader.getLocales()) {
            loader.getStrings(locale).takeIf { it.isNotEmpty() }?.let { repository.setStrings(locale, it) }
            loader.getStringArrays(locale).takeIf { it.isNotEmpty() }?.let { repository.setStringArrays(locale, it) }
            loader.getQuantityStrings(locale).takeIf { it.isNotEmpty() }?.let { repository.setQuantityStrings(locale, it) }
        }
    }

    private class RestringContextWrapper(base: Context) : ContextWrapper(base) {
        private val restringResources: Resources by lazy { RestringResources(base.resources) }

        override fun getResources(): Resources = restringResources
    }
}
