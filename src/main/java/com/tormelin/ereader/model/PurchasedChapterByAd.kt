/*
 * Holds one ad-unlocked chapter ID and its expiry flag parsed from JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class PurchasedChapterByAd(
    @SerializedName("ChapterId")
    val chapterId: String = "",
    @SerializedName("BInvalid") //是否过期 1：是 0：否
    val expireFlag: Int = 1,
) {

    /**
     * Only 1 means expired, and a missing key defaults to 1.
     */
    fun beExpired(): Boolean {
        return expireFlag == 1
    }
}
