/*
 * Wraps the message list that Gson reads from the MsgList key.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class PullMsgListPage(
    @SerializedName("MsgList")
    val msgList: ArrayList<PullMsg>
)
