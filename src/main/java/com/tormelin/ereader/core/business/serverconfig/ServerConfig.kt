/*
 * Holds the server-sent configuration that Gson fills from JSON, with each field tied to its JSON
 * key by @SerializedName. Because every parameter has a default, Kotlin generates a no-argument
 * constructor, so keys missing from the response keep the defaults below.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

data class ServerConfig(
    @SerializedName("apiMonitorList")
    val apiMonitorList: ArrayList<String> = arrayListOf(),
    @SerializedName("webViewCache")
    val webViewCache: WebViewCacheConfig = WebViewCacheConfig(),
    @SerializedName("welfareCenterUrl")
    val welfareCenterUrl: String = "",
    @SerializedName("myBackpackUrl")
    val myBackpackUrl: String = "",
    @SerializedName("taskCenterUrl")
    val taskCenterUrl: String = "",
    @SerializedName("bookshelfActionSignIn")
    val bookshelfActionSignIn: String = "",
    @SerializedName("bookshelfActionSigned")
    val bookshelfActionSigned: String = "",
    @SerializedName("usercenterActionBindEmail")
    val userCenterActionBindEmail: String = "",
    @SerializedName("readBackgroundShopUrl")
    val readBackgroundShopUrl: String = "",
    @SerializedName("readFileExpireInterval")
    val readFileExpireInterval: Float = 0f,
    @SerializedName("bookstoreActionBonus")
    val bookstoreActionBonus: String = "",
    @SerializedName("watchAdFreezeTime")
    val watchAdFreezeTime: Long = 10,
)
