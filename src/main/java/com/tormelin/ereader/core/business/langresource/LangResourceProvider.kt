/*
 * Wraps another StringRepository and forwards every call to it, with two additions. getString
 * follows chains of "@string/" references stored as values. getStringArray fills the wrapped
 * repository lazily by reading string-array resources from the app package, resolving each item
 * that references another resource through getString for the requested locale. Each array result
 * is written back to the wrapped repository, and a failure is written as an empty array, so later
 * calls are answered without reading resources.
 */
package com.tormelin.ereader.core.business.langresource

import android.content.Context
import android.util.TypedValue
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.StringRepository
import org.json.JSONException
import java.util.Locale

class LangResourceProvider(
    private val context: Context,
    private val proxyRepository: StringRepository
) :
    StringRepository {
    /**
     * Copied from the wrapped repository at construction; assigning it later changes only this
     * field.
     */
    override var supportedLocales: Set<Locale> = proxyRepository.supportedLocales

    override fun getString(locale: Locale, key: String): CharSequence? {
        return try {
            var result: CharSequence? = null
            var aliasKey: String? = key
            // Follow "@string/" references until a plain value is found
            while (aliasKey != null) {
                result = proxyRepository.getString(locale, aliasKey)
                // Example: if "a" is stored as "@string/b" and "b" as "Hi", the result is "Hi"; if
                // "b" were absent, the result would be null rather than the alias text.
                if (result != null && result.toString().startsWith("@string/")) {
                    aliasKey = result.toString().substring("@string/".length)
                } else {
                    aliasKey = null
                }
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            proxyRepository.getString(locale, key)
        }
    }

    override fun setString(locale: Locale, key: String, value: CharSequence) {
        proxyRepository.setString(locale, key, value)
    }

    override fun getStrings(locale: Locale): Map<String, CharSequence> {
        return proxyRepository.getStrings(locale)
    }

    override fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        proxyRepository.setStrings(locale, strings)
    }

    override fun setQuantityString(
        locale: Locale,
        key: String,
        quantityString: Map<PluralKeyword, CharSequence>
    ) {
        proxyRepository.setQuantityString(locale, key, quantityString)
    }

    override fun getQuantityString(
        locale: Locale,
        key: String
    ): Map<PluralKeyword, CharSequence> {
        return proxyRepository.getQuantityString(locale, key)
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

    override fun getStringArray(locale: Locale, key: String): Array<CharSequence>? {
        // 避免多次解析xml文件，这里做了忽略空数组的处理
        val cache: Array<CharSequence>? = proxyRepository.getStringArray(locale, key)
        // A cached empty array marks an earlier failed lookup and is reported as null; only a
        // missing entry (null) goes on to read resources.
        if (cache != null) return if (cache.isEmpty()) null else cache
        var success = false
        var result: Array<CharSequence>? = null
        try {
            val resources = context.resources
            // getIdentifier returns 0 for an unknown name, and obtainTypedArray then throws, so an
            // unknown key ends in the catch below.
            val keyResId: Int = resources.getIdentifier(key, "array", context.packageName)
            val typedArray = resources.obtainTypedArray(keyResId)
            val value = TypedValue()
            val list = mutableListOf<CharSequence>()
            for (i in 0 until typedArray.length()) {
                if (typedArray.getValue(i, value)) {
                    var text = when {
                        // An item that references another resource is looked up by its entry name
                        // through getString, so aliases are followed; if that yields null, the
                        // item's literal string is used.
                        value.resourceId > 0 -> {
                            resources.getResourceEntryName(value.resourceId).let {
                                getString(locale, it).also { result ->
                                    result?.run {
                                        // Records that at least one item was resolved through the
                                        // repository.
                                        success = true
                                    }
                                } ?: value.string
                            }
                        }
                        else -> value.string
                    }
                    // Items with neither a resolved value nor a literal string are dropped.
                    if (null != text)
                        list.add(text)
                }
            }
            if (list.isNotEmpty())
                result = list.toTypedArray()
        } catch (e: Exception) {
            e.printStackTrace()
            success = false
        }
        // 如果失败了，缓存一个空数组
        if (success && result != null && result.isNotEmpty())
            proxyRepository.setStringArray(locale, key, result)
        else
            proxyRepository.setStringArray(locale, key, emptyArray())
        return result
    }

    override fun setStringArray(locale: Locale, key: String, stringArray: Array<CharSequence>) {
        proxyRepository.setStringArray(locale, key, stringArray)
    }

    override fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>> {
        return proxyRepository.getStringArrays(locale)
    }

    override fun setStringArrays(
        locale: Locale,
        stringArrays: Map<String, Array<CharSequence>>
    ) {
        proxyRepository.setStringArrays(locale, stringArrays)
    }

    companion object
}
