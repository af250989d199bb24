/*
 * Gson maps these fields by their serialized names. The defaults give a disabled cache, 100 * 1024
 * * 1024 = 104,857,600 bytes of cache size and an empty blacklist.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

data class WebViewCacheConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("cacheSize")
    val cacheSize: Long = 100 * 1024 * 1024,
    @SerializedName("blackList")
    val blackList: ArrayList<String> = arrayListOf()
)
