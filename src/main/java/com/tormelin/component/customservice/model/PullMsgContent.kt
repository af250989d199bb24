/*
 * Describes one pulled message's body as Gson reads it, with nested lists of reply links and
 * evaluation tags and an emptiness check over part of its fields.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class PullMsgContent(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("picture")
    var picture: String = "",
    @SerializedName("bigPicture")
    var bigPicture: String = "",
    @SerializedName("content")
    var content: String = "",
    @SerializedName("messageType")
    var msgType: Int = 0,
    @SerializedName("replyId")
    var replyId: Long = 0L,
    @SerializedName("linkUrl")
    var linkUrl: String = "",
    @SerializedName("replyLinkUrl")
    var replyLinkUrl: ArrayList<PullMsgContentReplyLinkUrl> = ArrayList(),
    @SerializedName("evaluateTags")
    var evaluateTagList: ArrayList<PullMsgContentEvaluate> = ArrayList(),
    @SerializedName("bookPic")
    var bookPic: String = "",
    @SerializedName("bookName")
    var bookName: String = "",
    @SerializedName("authorName")
    var authorName: String = ""
) {

    /**
     * True only when picture, content, replyLinkUrl, bookName and linkUrl are all blank or empty;
     * title, bigPicture, bookPic, authorName, evaluateTagList and the numeric fields are not
     * checked, so a message holding only a title still counts as empty.
     */
    val isEmptyContent: Boolean
        get() = picture.isNullOrBlank() && content.isNullOrBlank() && replyLinkUrl.isNullOrEmpty() && bookName.isNullOrBlank() && linkUrl.isNullOrBlank()
}
