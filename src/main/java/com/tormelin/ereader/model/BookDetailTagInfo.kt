/*
 * One book tag read from the JSON keys TagName and ActionUrl.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookDetailTagInfo(
    @SerializedName("TagName")
    val name: String = "",
    @SerializedName("ActionUrl")
    val actionUrl: String = "",
)
