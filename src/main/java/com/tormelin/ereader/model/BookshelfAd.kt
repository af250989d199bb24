/*
 * One bookshelf ad entry from JSON; numeric fields default to zero and the unit ID to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookshelfAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0,
    @SerializedName("AdShowType")
    val adShowType: Int = 0,
)
