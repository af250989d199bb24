package com.tormelin.component.httpbiz

import com.google.gson.annotations.SerializedName

/**
 * The platform API's response envelope: StatusCode 10000 means success and ResponseObject holds the
 * payload; a non-empty St is the new user session.
 */
class CDHttpRespData<T>(
    @SerializedName("StatusCode")
    val statusCode: Int = 0,
    @SerializedName("ActionId")
    val actionId: Int = 0,
    @SerializedName("Description")
    val description: String? = null,
    @SerializedName("ResponseObject")
    val responseObject: T,
    @SerializedName("St")
    val st: String? = null,
    @SerializedName("RmId")
    val rmId: String? = null
)
