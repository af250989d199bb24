/*
 * Describes one rank tab, which Gson builds from each entry of the "module" array held by
 * BookstoreRankPage.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * When the JSON leaves out a key, numeric properties keep 0 and text properties keep an empty
 * string.
 */
data class BookstoreRankTab(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("moreId")
    val moreId: String = "",

    @SerializedName("moreType")
    val moreType: Int = 0,

    @SerializedName("more")
    val moreUrl: String = "",

    @SerializedName("moreText")
    val moreText: String = "",

    @SerializedName("channel")
    val channel: Int = 0,

    @SerializedName("count")
    val count: Int = 0,

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
)
