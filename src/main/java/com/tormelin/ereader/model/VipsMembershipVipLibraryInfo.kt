/*
 * Gson fills this library section from JSON: title, more-link text and URL, plus the VipCates
 * category list, which stays empty when the key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class VipsMembershipVipLibraryInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("MoreText")
    val moreText: String = "",
    @SerializedName("MoreUrl")
    val moreUrl: String = "",
    @SerializedName("VipCates")
    val categoryList: ArrayList<VipsMembershipVipLibraryCategory> = arrayListOf(),
)
