/*
 * Gson fills this member profile header from JSON keys such as HeadImg, Nick and ExpireTimeStr.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys keep blank or true values; type, the only var, has
 * no SerializedName and stays mutable.
 */
data class VipsMembershipVipInfo(
    @SerializedName("HeadImg")
    val headImgUrl: String = "",
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",
    @SerializedName("Nick")
    val nickname: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("ExpireTimeStr")
    val expireTimeStr: String = "",
    @SerializedName("IsShowVipBtn")
    val isShowVipBtn:Boolean = true,
    @SerializedName("BtnTitle")
    val btnTitle:String = "",
    @SerializedName("ShowVipNdaction")
    val showVipNdAction:String = "",
    var type: Int = 0,
)
