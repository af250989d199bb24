/*
 * Gson model for VIP display text; each field maps a capitalized JSON key and defaults to an empty
 * string.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName

data class UserVipInfo(
    @SerializedName("LeftTitle")
    val leftTitle: String = "",
    @SerializedName("DateTimeStr")
    val dateTimeStr: String = "",
    @SerializedName("RightTitle")
    val rightTitle: String = "",
    @SerializedName("Url")
    val url: String = ""
)
