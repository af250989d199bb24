/*
 * Holds one top banner image, with mode defaulting to 1.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookshelfTopBanner(
    @SerializedName("ImgUrl")
    val imgUrl: String = "",
    @SerializedName("Mode")
    val mode: Int = 1
)
