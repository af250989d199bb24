/*
 * Holds the reading-background data that Gson fills from the annotated JSON keys: the bought
 * backgrounds, the remaining trial time and an optional trial background.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReadBackgroundPage(
    @SerializedName("HasBuyReadBackList")
    val readBackgroundList: ArrayList<ReadBackgroundInfo> = arrayListOf(),
    @SerializedName("ReadBackgroundTryUseRemainderTime")
    val trialTime: Int = 0,
    @SerializedName("ReadBackgroundTryUseInfo")
    val trialInfo: ReadBackgroundInfo? = null
)
