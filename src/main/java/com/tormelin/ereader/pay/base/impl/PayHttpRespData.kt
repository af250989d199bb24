/*
 * Carries a payment response read by Gson from capitalised JSON keys, leaving the payload as the
 * raw ResponseObject string.
 */
package com.tormelin.ereader.pay.base.impl

import com.google.gson.annotations.SerializedName

/**
 * All fields have defaults, which gives a no-argument constructor, so keys absent from the JSON
 * keep these defaults under Gson.
 */
data class PayHttpRespData(
    @SerializedName("SignType") val signType: Int = 1,
    @SerializedName("Sign") val sign: String = "",
    @SerializedName("MerchantID") val merchantId: Long = 0,
    @SerializedName("AppID") val appId: Long = 0,
    @SerializedName("Ver") val ver: String = "",
    @SerializedName("Format") val format: Int = 0,
    @SerializedName("HasCompress") val hasCompress: Int = 0,
    @SerializedName("StatusCode") val statusCode: Int = 1,
    @SerializedName("ActionId") val actionId: Int = 0,
    @SerializedName("Description") val description: String = "",
    @SerializedName("ResponseObject") val responseObject: String = "",
)
