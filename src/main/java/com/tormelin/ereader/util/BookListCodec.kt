/*
 * Keeps values in one shared map under keys built from the given prefix plus the current
 * millisecond time; taking a value also removes its entry.
 */
package com.tormelin.ereader.util

object BookListCodec {

    private val params : MutableMap<String,Any?> = mutableMapOf()
    /**
     * 暂存参数，返回带时间戳的键；取出时移除
     */
    fun storeParam(param:Any?, key:String) : String{
        val fullKey = key + System.currentTimeMillis()
        params[fullKey] = param
        return fullKey
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> takeParam(key:String?) : T? {
        key ?: return null
        val value = params[key]
        params.remove(key)
        return value as T?
    }
}
