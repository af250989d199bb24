/*
 * Holds one titled rule text for the page, read by Gson from Title and Content.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class DailyCoinsBundleRule(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Content")
    val content: String = "",
)
