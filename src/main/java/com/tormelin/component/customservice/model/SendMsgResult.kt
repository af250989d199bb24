/*
 * Payload of a sent message: the server timestamp, both as text and in milliseconds.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class SendMsgResult(
    @SerializedName("ts")
    val timestampStr: String = "",
    @SerializedName("tsInMillis")
    val timestampInMillis: Long = 0
)
