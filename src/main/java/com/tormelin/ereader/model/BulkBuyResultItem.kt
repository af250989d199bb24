/*
 * One bulk-buy result entry that Gson fills from capitalized JSON keys; since every field has a
 * default, missing keys stay empty or zero.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BulkBuyResultItem(
    @SerializedName("ItemId")
    val itemId: String = "",
    @SerializedName("Name")
    val name: String = "",

    @SerializedName("DownloadUrl")
    val downloadUrl: String = "",

    @SerializedName("Type")
    val type: Int = 0,

    @SerializedName("VoiceUrl")
    val voiceUrl: String = "",

    @SerializedName("VoiceLength")
    val voiceLength: Int = 0,
)
