/*
 * Welcome data mapped from JSON: the greeting, whether customer service is on with its own text,
 * and the server timestamp as text and milliseconds.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class WelcomeMsg(
    @SerializedName("Word")
    val word: String = "",
    @SerializedName("IsOnCustomerService")
    val isOnCustomerService: Boolean = false,
    @SerializedName("CustomerServiceWord")
    val customerServiceWord: String = "",
    @SerializedName("ts")
    val serverTimestamp: String = "",
    @SerializedName("tsInMillis")
    val timestampInMillis: Long = 0,
)
