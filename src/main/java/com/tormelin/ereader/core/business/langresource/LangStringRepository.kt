/*
 * Wraps another StringRepository and hands most calls straight to it, adding behaviour only to
 * getString and getStringArray. getString follows chains of "@string/" references across keys.
 * getStringArray falls back to the app's array resources when the wrapped repository has no array
 * for the key. It then writes the result back, or an empty array that later lookups turn into
 * null. supportedLocales is read from the wrapped repository once, at construction.
 */
package com.tormelin.ereader.core.business.langresource

import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.StringRepository
import org.json.JSONException
import java.util.Locale

class LangStringRepository(private val context: Context,
                           private val proxyRepository: StringRepository) : StringRepository {

    companion object {
        /**
         * A value with this prefix is a reference, and the text after the prefix is the next key
         * to look up.
         */
        const val STRING_PREFIX = "@string/";
    }

    /**
     * This is read once when the object is built, so later changes in the wrapped repository are
     * not seen here.
     */
    override var supportedLocales: Set<Locale> = proxyRepository.supportedLocales

    // Follows "@string/<key>" references until a value that is not a reference is found
    override fun getString(locale: Locale, key: String): CharSequence? {
        try {
            var nextKey: String? = key
            var result: CharSequence? = null
            // Example: if "a" maps to "@string/b" and "b" maps to "Hello", the first pass reads
            // "a" and sets nextKey to "b", and the second returns "Hello". If any key in the chain
            // has no value, the result is null rather than the last reference.
            while (nextKey != null) {
                val value = proxyRepository.getString(locale, nextKey)
                if (value != null && value.toString().startsWith(STRING_PREFIX)) {
                    nextKey = value.toString().substring(STRING_PREFIX.length)
                    result = value
                } else {
                    result = value
                    nextKey = null;
                }
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            // On any exception, this returns a single unresolved lookup of the original key, which
            // may itself be a "@string/" reference.
            return proxyRepository.getString(locale, key)
        }
    }

    override fun setString(locale: Locale, key: String, value: CharSequence) {
        proxyRepository.setString(locale, key, value)
    }

    override fun getStrings(locale: Locale): Map<String, CharSequence?> {
        return proxyRepository.getStrings(locale)
    }

    override fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        proxyRepository.setStrings(locale, strings)
    }

    override fun getQuantityString(
        locale: Locale,
        key: String
    ): Map<PluralKeyword, CharSequence>? {
        return proxyRepository.getQuantityString(locale, key)
    }

    @Throws(JSONException::class)
    override fun setQuantityString(
        locale: Locale,
        key: String,
        quantityString: Map<PluralKeyword, CharSequence>
    ) {
        proxyRepository.setQuantityString(locale, key, quantityString)
    }

    override fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>> {
        return proxyRepository.getQuantityStrings(locale)
    }

    @Throws(JSONException::class)
    override fun setQuantityStrings(
        locale: Locale,
        quantityStrings: Map<String, Map<PluralKeyword, CharSequence>>
    ) {
        proxyRepository.setQuantityStrings(locale, quantityStrings)
    }

    override fun getStringArray(locale: Locale, key: String): Array<out CharSequence>? {
        // Arrays already stored in the wrapped repository take priority over resources.
        val f = proxyRepository.getStringArray(locale, key)
        if (f != null) {
            // An empty stored array marks a key whose resources were already tried, so it answers
            // null without reading resources again.
            return if (f.isEmpty()) null else f
        }
        var array: Array<CharSequence>? = null
        var needSave = false
        try {

            val res = context.resources
            // If no array resource has this name, getIdentifier returns 0 and obtainTypedArray
            // throws, which the catch below handles.
            val ta: TypedArray =
                res.obtainTypedArray(res.getIdentifier(key, "array", context.packageName))
            val value = TypedValue()
            var list: MutableList<CharSequence>? = null
            for (i in 0 until ta.length()) {
                var s: CharSequence?
                if (ta.getValue(i, value)) {
                    // An entry that references another resource is looked up by that resource's
                    // entry name through getString. A stored translation or reference chain then
                    // replaces the resource text, and only this case sets needSave.
                    if (value.resourceId > 0) {
                        val name = res.getResourceEntryName(value.resourceId)
                        val found = getString(locale, name)
                        if (found == null) {
                            s = value.string
                        } else {
                            s = found
                            needSave = true
                        }
                    } else s = value.string
                    // Null entries are skipped, so list stays null when no entry yields text.
                    if (s != null) {
                        if (list == null) list = ArrayList()
                        list.add(s)
                    }
                }
            }
            if (list?.isNotEmpty() == true) {
                array = list.toTypedArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure stores the empty marker below.
            needSave = false
        }

        // The array is saved only if at least one element came from getString. Otherwise an empty
        // array is stored, and the next call returns null through the check above.
        if (needSave && array != null && array.isNotEmpty()) {
            proxyRepository.setStringArray(locale, key, array)
        } else {
            proxyRepository.setStringArray(locale, key, emptyArray())
        }
        return array
    }

    override fun setStringArray(locale: Locale, key: String, stringArray: Array<CharSequence>) {
        proxyRepository.setStringArray(locale, key, stringArray)
    }

    override fun getStringArrays(locale: Locale): Map<String, Array<out CharSequence>> {
        return proxyRepository.getStringArrays(locale)
    }

    override fun setStringArrays(
        locale: Locale,
        stringArrays: Map<String, Array<CharSequence>>
    ) {
        proxyRepository.setStringArrays(locale, stringArrays)
    }
}
