/*
 * Bundles optional parameters for an action, where activityRequestCode defaults to -1,
 * watchRewardAdNeedFreeze to true, and all other fields to empty strings.
 */
package com.tormelin.ereader.model

data class LocalNdActionExtraParams(
    val from: String = "",
    val fromExtParam:String = "",
    val extraParam: String = "",
    val activityRequestCode: Int = -1,
    val watchRewardAdFrom: String = "",
    val bookId: String = "",
    val pageSource: String = "",
    val watchRewardAdTarget: String = "",
    val watchRewardAdExposureKey: String = "",
    val watchRewardAdNeedFreeze: Boolean = true
)
