/*
 * Top level of a sub-comment commit result: Gson fills in the message, the action-new count and
 * statuses, and a list of forms that each hold the entries.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The action-new count comes both as an Int and as a String, each read from its own key.
 */
data class CommitSubCommentResultPage(
    @SerializedName("ActionNewCount")
    val actionNewCount: Int = 0,
    @SerializedName("ActionNewCountString")
    val actionNewCountString: String = "",
    @SerializedName("ActionNewStatus")
    val actionNewStatus: Int = 0,
    @SerializedName("EnumActionNewStatus")
    val enumActionNewStatus: Int = 0,
    @SerializedName("FormList")
    val formList: ArrayList<CommitSubCommentResultForm> = arrayListOf(),
    @SerializedName("Message")
    val message: String = ""
)
