/*
 * Maps the API response envelope keys onto fields where the payload and session are plain strings.
 * Constructed without arguments, statusCode is 10000.
 */
package com.tormelin.ereader.core.business.http

import com.google.gson.annotations.SerializedName

data class HttpRespData(
    @SerializedName("StatusCode")
    val statusCode: Int = 10000,
    @SerializedName("ActionId")
    val actionId: Int = 0,
    @SerializedName("Description")
    val description: String = "",
    @SerializedName("ResponseObject")
    val responseObject: String = "",
    @SerializedName("St")
    val st: String = "",
    @SerializedName("RmId")
    val rmId: String = ""
)
