package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * moreType has no default, so Kotlin generates no no-arg constructor and Gson builds this without
 * running defaults; absent keys stay null despite non-null types.
 */
data class BookstoreCategory(
    @SerializedName("count")
    val count: Int = 0,

    @SerializedName("cover")
    val coverUrl: String = "",

    @SerializedName("cover2")
    val cover2Url: String = "",

    @SerializedName("moreId")
    val moreId: String = "",

    @SerializedName("moreType")
    val moreType: Int,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("url")
    val url: String = "",

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
)
