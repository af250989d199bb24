/*
 * Gson model of one membership benefit: its text, an icon URL and a dark mode icon URL, each empty
 * when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class VipsMembershipBenefit(
    @SerializedName("IconUrl")
    val iconUrl: String= "",
    @SerializedName("Text")
    val text: String= "",
    @SerializedName("BlackModelIcon")
    val darkModeIconUrl: String= ""
)
