/*
 * One text-and-link pair from a message's replyLinkUrl list, read by Gson.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class PullMsgContentReplyLinkUrl(
    @SerializedName("text")
    var text: String = "",
    @SerializedName("link")
    var link: String = ""
)
