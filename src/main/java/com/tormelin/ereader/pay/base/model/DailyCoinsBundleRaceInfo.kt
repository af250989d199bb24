/*
 * Holds one ranking entry, mapped by Gson from HeadImg, Nick, Remark and Time; all four stay
 * strings, including the time.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class DailyCoinsBundleRaceInfo(
    /**
     * 头像URL
     */
    @SerializedName("HeadImg")
    val headImgUrl: String = "",
    /**
     * 用户昵称
     */
    @SerializedName("Nick")
    val nickname: String = "",
    @SerializedName("Remark")
    val remark: String = "",
    @SerializedName("Time")
    val time: String = "",
)
