/*
 * Describes one splash-screen advert as Gson reads it: its image, begin and end times, duration,
 * link and show count.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * isFullScreen defaults to 1 and is read from the IsFllScreen key, and the begin and end times
 * stay unparsed strings.
 */
data class SplashAd(
    @SerializedName("Id")
    val id: String = "",

    @SerializedName("ImgSrc")
    val imgUrl: String = "",

    @SerializedName("BeginTime")
    val beginTime: String = "",

    @SerializedName("EndTime")
    val endTime: String = "",

    @SerializedName("Duration")
    val duration: Long = 0,

    @SerializedName("Href")
    val ndActionStr: String = "",

    @SerializedName("IsFllScreen")
    val isFullScreen: Int = 1,

    @SerializedName("GdsId")
    val gdsId: String = "",

    @SerializedName("ShowTimes")
    val showTimes: Int = 0
)
