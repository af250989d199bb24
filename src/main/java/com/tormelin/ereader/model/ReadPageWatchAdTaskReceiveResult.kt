/*
 * Carries the JiFen and GainType integers read from JSON, each zero when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReadPageWatchAdTaskReceiveResult(
    @SerializedName("JiFen")
    val point: Int = 0,

    @SerializedName("GainType")
    val gainType: Int = 0
)
