package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor and Gson builds this by
 * running defaults; absent keys keep their default values.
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
    val moreType: Int = 0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("url")
    val url: String = "",

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
)
