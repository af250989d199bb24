/*
 * Holds one footer link, a title and a URL, read from the JSON keys Title and LinkUrl.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ChapterPreviewFootLink(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("LinkUrl")
    val linkUrl: String = ""
)
