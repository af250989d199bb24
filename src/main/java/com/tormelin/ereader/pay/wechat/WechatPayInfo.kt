/*
 * Holds the payment parameters that Gson parses from the server's order result, mapping each JSON
 * key through SerializedName. WechatPayInstance.pay() checks them with isParamsIllegal and then
 * copies them into a WeChat PayReq.
 */
package com.tormelin.ereader.pay.wechat

import com.google.gson.annotations.SerializedName

/**
 *Package : com.tormelin.ereader.pay.wechat
 */
internal data class WechatPayInfo(
    @SerializedName("appid")
    val appId: String = "",

    @SerializedName("partnerid")
    val partnerId: String = "",

    @SerializedName("prepayid")
    val prePayId: String = "",

    @SerializedName("package")
    val packageValue: String = "",

    @SerializedName("noncestr")
    val nonceStr: String = "",

    @SerializedName("timestamp")
    val timestamp: String = "",

    @SerializedName("sign")
    val sign: String = "",

    var orderNumber: String = ""
) {

    /**
     * Returns true if any of the seven serialized fields is blank; orderNumber is not checked.
     * isNullOrBlank also catches nulls that Gson can write into non-null properties when a key is
     * explicitly null.
     */
    fun isParamsIllegal(): Boolean {
        return appId.isNullOrBlank()
                || partnerId.isNullOrBlank()
                || prePayId.isNullOrBlank()
                || packageValue.isNullOrBlank()
                || nonceStr.isNullOrBlank()
                || timestamp.isNullOrBlank()
                || sign.isNullOrBlank()
    }
}
