/*
 * Holds one user's account profile, balances, VIP data and welfare flags as read from JSON, with
 * each property bound to a server key through SerializedName. The two methods derive display
 * decisions from the stored fields.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor.
 * lastUpdateTime has no SerializedName, so it binds under its own name; when it is not set, it
 * keeps the creation time in epoch milliseconds.
 */
data class User(
    /**用户名*/
    @SerializedName("Account")
    val account: String = "",
    /**用户ID*/
    @SerializedName("UserId")
    val userId: Long = 0L,
    /**用户昵称*/
    @SerializedName("NickName")
    val nickname: String = "",
    /**用户性别*/
    @SerializedName("Sex")
    val sex: Int = 1,
    /**余额*/
    @SerializedName("Money")
    var money: Int = 0,
    /**赠币余额*/
    @SerializedName("GiftMoney")
    var giftMoney: Int = 0,
    /**是否今日已签到*/
    @SerializedName("SignIn")
    var hasSignIn: Boolean = false,
    /**用户头像*/
    @SerializedName("UserHeadImg")
    var headImgUrl: String = "",
    /**是否设备号自动登录（游客登录）*/
    @SerializedName("IsAutoAccount")
    var isAutoAccount: Boolean = false,
    /**生日*/
    @SerializedName("Birthday")
    var birthday: String = "",
    /**活动广告图跳转URL*/
    @SerializedName("ActivityUrl")
    var activityUrl: String = "",
    /**活动广告图*/
    @SerializedName("ActivityImg")
    var activityImg: String = "",
    /**是否实名认证*/
    @SerializedName("HasRealName")
    var hasRealName: Boolean = false,
    @SerializedName("EMail")
    var email: String = "",
    @SerializedName("EmailBoundStatus")
    var isEmailBound: Boolean = false,
    @SerializedName("Phone")
    var phone: String = "",
    @SerializedName("Province")
    var province: String = "",
    @SerializedName("City")
    var city: String = "",
    @SerializedName("Country")
    var country: String = "",
    @SerializedName("Facebook")
    var facebook: String = "",
    @SerializedName("Introduction")
    var introduction: String = "",
    @SerializedName("ShowNewPeople")
    var showNewPeople: Boolean = false,
    @SerializedName("ReadTimeStrV2")
    var readTimeStr: String = "",
    /**月卡有效期*/
    @SerializedName("MonthCardExpireTime")
    var signCardExpireTimeStr: String = "",
    /*用户VIP信息*/
    @SerializedName("Vip")
    var vipInfo: UserVipInfo = UserVipInfo(),
    /*头像框图片URL*/
    @SerializedName("HeadFrameUrl")
    var headFrameUrl: String = "",
    /*用户商城类型*/
    @SerializedName("UserShopType")
    var userShopType: Int = 1,
    /*福利是否显示红点*/
    @SerializedName("BonusIsShowRedPoint")
    val bonusIsShowRedPoint: Int = 0,
    /*书城福利是否展示*/
    @SerializedName("BookStoreWelfareShow")
    val bookstoreWelfareShow: Boolean = false,
    /*书城福利标题*/
    @SerializedName("BookStoreBounsSub")
    val bookstoreWelfareTitle: String = "",
    /*书城福利是否显示红点*/
    @SerializedName("BookStoreWelfareRedPoint")
    val bookstoreWelfareRedPoint: Boolean = false,
    /*多语言内容列表是否展示*/
    @SerializedName("LangListIsShow")
    val showChangeLanguage: Int = 0,
    var lastUpdateTime: Long = System.currentTimeMillis(),
) {
    //是否有活动广告
    fun hasActivityAd(): Boolean {
        // An ad counts only when both the image and the target URL are non-empty: activityImg set
        // with activityUrl "" gives false. isNullOrEmpty also covers a null that reflection-based
        // parsing can write despite the non-null type.
        return !activityImg.isNullOrEmpty() && !activityUrl.isNullOrEmpty()
    }

    // 是否是金币商城用户
    fun isCoinShopUser(): Boolean {
        // Only shop type 1 counts. Because 1 is also the default, a User built without a shop type
        // is a coin-shop user, while a value of 2 gives false.
        return userShopType == 1
    }
}
