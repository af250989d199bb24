/*
 * Holds a reward type and reward chapter ids parsed from JSON, both kept as plain strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReportAdvertiseResult(
    @SerializedName("RewardType")
    val rewardType: String = "",

    @SerializedName("RewardChapterIds")
    val rewardChapterIds: String = ""
) {
}
