/*
 * Holds one entry of a sub-comment commit result as Gson reads it, with each property bound to a
 * capitalized JSON key by @SerializedName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * The headUrl property reads the key Img, and upCount is a String rather than a number; every
 * parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class CommitSubCommentResultDataItem(
    @SerializedName("CommentID")
    val commentID: String = "",
    @SerializedName("Content")
    val content: String = "",
    @SerializedName("Img")
    val headUrl: String = "",
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",
    @SerializedName("IsCommentDetail")
    val isCommentDetail: Int = 0,
    @SerializedName("LevelImgUrl")
    val levelImgUrl: String = "",
    @SerializedName("NType")
    val nType: Int = 0,
    @SerializedName("ReplyHref")
    val replyHref: String = "",
    @SerializedName("StatInfo")
    val statInfo: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("UpCount")
    val upCount: String = "",
    @SerializedName("UserName")
    val userName: String = "",
    @SerializedName("UserNameHref")
    val userNameHref: String = ""
)
