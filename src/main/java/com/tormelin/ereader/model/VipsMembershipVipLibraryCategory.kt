/*
 * Describes one library category card, which Gson fills from the Title, SubTitle, CateImg and Url
 * keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * CateImg maps to a list of image wrappers.
 */
data class VipsMembershipVipLibraryCategory(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("CateImg")
    val imagesList: ArrayList<VipsMembershipVipLibraryCategoryImg> = arrayListOf(),
    @SerializedName("Url")
    val url: String = ""
)
