/*
 * Immutable value holder of string identifiers and an ad unit id list; every field defaults to
 * empty, and the list stays mutable despite val.
 */
package com.tormelin.ereader.model

data class LocalAdMobRewardedAd(
    val advertise: String = "",
    val afterViewObtainType: String = "",
    val taskId: String = "",
    val admobConfigId: String = "",
    val adUnitIdList: ArrayList<String> = ArrayList(),
    val bookId: String = "",
    val chapterId: String = ""
)
