/*
 * Holds one reply to a comment, parsed by Gson from the keys named in SerializedName. Every
 * constructor parameter has a default, so a missing key leaves an empty string, false or an empty
 * list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * emojiContent has no JSON key and is a var, so it is set after parsing. It is still a constructor
 * property, so it takes part in equals, hashCode and copy.
 */
data class ReplyComment(
    /*回复评论ID*/
    @SerializedName("ReplyId")
    val replyId: String = "",

    /*发送者ID*/
    @SerializedName("SenderId")
    val senderId: String = "",

    /*发送者名称*/
    @SerializedName("SenderName")
    val senderName: String = "",

    /*发送者头像地址*/
    @SerializedName("HeadUrl")
    val headUrl: String = "",

    /*发送者头像挂饰地址*/
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",

    /*内容*/
    @SerializedName("Content")
    val content: String = "",

    /*回复时间*/
    @SerializedName("ReplyTime")
    val replyTime: String = "",

    /*被回复者名称*/
    @SerializedName("ToName")
    val toName: String = "",

    /*发送者是否作者*/
    @SerializedName("IsAuthor")
    val isAuthor: Boolean = false,

    /*专属标识图标*/
    @SerializedName("IconUrl")
    val iconUrlList: ArrayList<String> = arrayListOf(),

    /*带emoji的显示内容，不参与解析*/
    var emojiContent: CharSequence = ""
) {
}
