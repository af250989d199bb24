/*
 * Holds one coupon parsed by Gson from server JSON keys such as "ID" and "Money", plus local flags
 * for whether it is local, unusable, selected or expanded, and it can be passed between Android
 * components as a Parcelable.
 */
package com.tormelin.ereader.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CouponItem(
    @SerializedName("ID") val id: String = "0",
    @SerializedName("Money") val money: String = "",
    @SerializedName("Name") val name: String = "",
    @SerializedName("Desc") var desc: String = "",
    @SerializedName("ExpireTime") val expireTime: String = "",
    @SerializedName("NeedCharge") val needCharge: Int = 0,
    @SerializedName("ExtText") val extText: String = "",
    @SerializedName("EndTime") val endTime: String = "",
    @SerializedName("CouponRemark") val couponRemark: String = "",
    @SerializedName("CouponExtIcon") val couponExtIconUrl: String = "",

    // 是否本地优惠券
    var isLocal: Boolean = false,

    // 是否不可用优惠券
    var donotUse: Boolean = false,

    // 是否选中
    var isSelected: Boolean = false,

    var shortDesc: String = "",

    // 是否需要展开操作
    var needExpand: Boolean = false,
    var expanded: Boolean = false // 是否展开状态
) : Parcelable
