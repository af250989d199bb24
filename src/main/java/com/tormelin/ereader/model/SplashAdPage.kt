/*
 * Gson model of a splash ad response: two ad lists and the isAdmobFirst flag, each kept at its
 * default when its JSON key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SplashAdPage(
    @SerializedName("PandaAdvInfoList")
    val adList: ArrayList<SplashAd> = ArrayList(),
    @SerializedName("SplashAdList")
    val adMobAppOpenAdList: ArrayList<AdMobAppOpenAd> = ArrayList(),
    @SerializedName("IsAdFirst")
    val isAdmobFirst: Boolean = false,
)
