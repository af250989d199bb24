/*
 * Banner content read by Gson from capitalized JSON keys; keys absent from the JSON keep the
 * empty-string or false defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookDetailVipBanner(
    @SerializedName("BgImgUrl")
    val bgImgUrl: String = "",
    @SerializedName("IsVip")
    val isVip: Boolean = false,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("Ndaction")
    val ndActionStr: String = "",
)
