/*
 * Wraps another restring Repository and passes every call to it, except that string lookups follow
 * "@string/" references and array lookups fall back to the app's packaged array resources.
 * getStringArray resolves each referenced array item through getString and then writes its outcome
 * back into the proxy, so later calls are answered from the proxy alone.
 */
package com.tormelin.component.languageresource.str

import android.content.Context
import android.util.TypedValue
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.Repository
import java.util.Locale

class LangStringRepository constructor(
    private val context: Context,
    private val proxyRepository: Repository
) : Repository {

    companion object {
        /**
         * A stored value starting with this text points at another key, named by the rest of the
         * value.
         */
        const val STRING_PREFIX = "@string/"
    }

    override var supportedLocales: Set<Locale> =
        proxyRepository.supportedLocales

    override fun getString(locale: Locale, key: String): CharSequence? {
        var result: CharSequence? = null

        // Key for the next lookup; it becomes null once a value is not a reference, which ends the
        // loop.
        var docNameKey: String? = key
        while (docNameKey != null) {
            try {
                result = proxyRepository.getString(locale, docNameKey)

                val strValue = result?.toString()
                // 有可能是@string/开头找string资源
                if (strValue?.startsWith(STRING_PREFIX) == true) {
                    docNameKey = strValue.substring(STRING_PREFIX.length)
                } else {
                    docNameKey = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 出错时直接使用原Key取值
                return proxyRepository.getString(locale, key)
            }
        }

        return result
    }

    /**
     * An empty array stored in the proxy acts as a recorded miss, so such a key returns null
     * without touching resources again.
     */
    override fun getStringArray(locale: Locale, key: String): Array<CharSequence>? {
        var arrayResult = proxyRepository.getStringArray(locale, key)

        if(arrayResult != null){
            if(arrayResult.isEmpty()){
                return null
            }

            return arrayResult
        }

        // Set only when at least one item was a reference that getString resolved; it decides what
        // gets cached.
        var isNeedSet = false
        try {
            val resources = context.resources
            // getIdentifier gives 0 for an unknown name; obtainTypedArray then throws, the catch
            // runs and arrayResult stays null.
            val arrayId =
                resources.getIdentifier(key, "array", context.packageName)

            val arrayResultTypeArray = resources.obtainTypedArray(arrayId)

            val tempResult = TypedValue()
            val resultList = mutableListOf<CharSequence>()
            var item: CharSequence?

            for (index in 0 until arrayResultTypeArray.length()) {
                if (arrayResultTypeArray.getValue(index, tempResult)) {
                    // A positive resourceId means the item pointed at another resource; its entry
                    // name, such as "app_title" for R.string.app_title, becomes the key for
                    // getString, and the raw string is used when that lookup gives null.
                    val ref = tempResult.resourceId
                    item = if (ref > 0) {
                        var docNameKey = resources.getResourceEntryName(ref)

                        getString(locale, docNameKey).apply {
                            if (this != null) {
                                isNeedSet = true
                            }
                        } ?: tempResult.string
                    } else {
                        tempResult.string
                    }

                    if (item != null) {
                        resultList.add(item)
                    }
                }
            }

            if (resultList.isNotEmpty()) {
                arrayResult = resultList.toTypedArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isNeedSet = false
        }

        // 有引用的字符串被解析时缓存结果，否则缓存空数组
        if (isNeedSet && arrayResult != null && arrayResult.isNotEmpty()) {
            proxyRepository.setStringArray(locale, key, arrayResult)
        } else {
            // Through the check at the top, this marker makes later calls for the same locale and
            // key return null, even when this call returns a built array.
            proxyRepository.setStringArray(locale, key, arrayOf())
        }

        return arrayResult
    }

    /**
     * The members below go straight to the proxy without reference resolution.
     */
    override fun getQuantityString(locale: Locale, key: String): Map<PluralKeyword, CharSequence>? {
        return proxyRepository.getQuantityString(locale, key)
    }

    override fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>>? {
        return proxyRepository.getQuantityStrings(locale)
    }

    override fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>>? {
        return proxyRepository.getStringArrays(locale)
    }

    override fun getStrings(locale: Locale): Map<String, CharSequence>? {
        return proxyRepository.getStrings(locale)
    }

    override fun setQuantityString(
        locale: Locale,
        key: String,
        pluralKeywordMap: Map<PluralKeyword, CharSequence>
    ) {
        proxyRepository.setQuantityString(locale, key, pluralKeywordMap)
    }

    override fun setQuantityStrings(
        locale: Locale,
        quantityStrings: Map<String, Map<PluralKeyword, CharSequence>>
    ) {
        proxyRepository.setQuantityStrings(locale, quantityStrings)
    }

    override fun setString(locale: Locale, key: String, text: CharSequence) {
        proxyRepository.setString(locale, key, text)
    }

    override fun setStringArray(locale: Locale, key: String, stringArray: Array<CharSequence>) {
        proxyRepository.setStringArray(locale, key, stringArray)
    }

    override fun setStringArrays(
        locale: Locale,
        stringArrays: Map<String, Array<CharSequence>>
    ) {
        proxyRepository.setStringArrays(locale, stringArrays)
    }

    override fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        proxyRepository.setStrings(locale, strings)
    }
}
