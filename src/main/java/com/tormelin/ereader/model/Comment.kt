/*
 * Holds one reader comment parsed from JSON. Each field's @SerializedName gives its server key,
 * and every parameter has a default, so a missing key leaves an empty string, zero, false or an
 * empty list rather than null. Nested replies and icon URLs arrive as lists inside the same
 * object.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class Comment(
    // 评论ID
    @SerializedName("CommentId")
    val commentId: String = "",
    
    // 评论发送者ID
    @SerializedName("SenderId")
    val senderId: String = "",
    
    // 评论发送者昵称
    @SerializedName("SenderName")
    val senderName: String = "",
    
    // 评论发送者头像
    @SerializedName("HeadUrl")
    val headUrl: String = "",
    
    // 评论发送者头像框
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",
    
    // 评论标题
    @SerializedName("Title")
    val title: String = "",
    
    // 评论内容
    @SerializedName("Content")
    val content: String = "",
    
    // 评论分数
    @SerializedName("Score")
    val score: Int = 0,
    
    // 评论时间
    @SerializedName("SendTime")
    val sendTime: String = "",
    
    // 是否点赞
    @SerializedName("HasSupport")
    val hasSupport: Boolean = false,
    
    // 点赞数
    @SerializedName("SupportNum")
    val supportCount: Int = 0,
    
    // 回复数量
    @SerializedName("CommentNum")
    var commentCount: Int = 0,
    
    // 置顶标记
    @SerializedName("IsTop")
    val isTop: Boolean = false,
    
    // 是否是作者评论
    @SerializedName("IsAuthor")
    val isAuthor: Boolean = false,
    
    // 英雄等级图标 图标URL
    @SerializedName("HeroLvImgUrl")
    val heroLvImgUrl: String = "",
    
    // 用户等级图标 图标URL
    @SerializedName("SenderLvImg")
    val senderLvImg: String = "",
    
    // 评论关联的章节ID
    @SerializedName("ChapterId")
    val chapterId: Long = 0,
    
    // 评论关联的章节名称
    @SerializedName("ChapterName")
    val chapterName: String = "",

    @SerializedName("ReplyList")
    val replyList: ArrayList<ReplyComment> = arrayListOf(),

    @SerializedName("IconUrl")
    val iconUrlList: ArrayList<String> = arrayListOf(),

    var emojiContent: CharSequence = ""
)
