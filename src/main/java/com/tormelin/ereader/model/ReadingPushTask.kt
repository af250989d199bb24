/*
 * Describes a reading push card read from JSON: whether it is shown, its title texts, image,
 * button label, action string and tracking position, each under its own SerializedName key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * A missing IsShow key reads as false, so the card is flagged not shown.
 */
data class ReadingPushTask(
    @SerializedName("IsShow")
    val isShow: Boolean = false,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("TaskId")
    val taskId: Int = 0,
    @SerializedName("ImgUrl")
    val imgUrl: String = "",
    @SerializedName("BtnName")
    val btnName: String = "",
    @SerializedName("NdAction")
    val ndAction: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
)
