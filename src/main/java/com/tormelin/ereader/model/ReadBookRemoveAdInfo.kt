package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 阅读页去广告数据
 */
data class ReadBookRemoveAdInfo(
    @SerializedName("IsShowDelAd")
    val showRemoveAd: Boolean = false,
    @SerializedName("DelAdUrl")
    val removeAdUrl: String = "",
    @SerializedName("DelAdRemark")
    val removeAdRemark: String = "",
    @SerializedName("DelAdDetail")
    val removeAdDetail: String = ""
) {
    // Gson may leave the strings null, so they are checked for null as well
    val isValid: Boolean
        get() = showRemoveAd && !removeAdUrl.isNullOrBlank() && !removeAdRemark.isNullOrBlank()
}
