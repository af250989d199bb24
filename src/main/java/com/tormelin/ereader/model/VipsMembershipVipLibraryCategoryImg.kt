/*
 * Wraps one category image address, read from the JSON Img key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class VipsMembershipVipLibraryCategoryImg(
    @SerializedName("Img")
    val img: String = "",
)
