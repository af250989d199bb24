/*
 * Groups result entries under the JSON key DataItemList, alongside the integer codes EnumStyle,
 * RowCol and Style, which default to 0.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class CommitSubCommentResultForm(
    @SerializedName("DataItemList")
    val dataItemList: ArrayList<CommitSubCommentResultDataItem> = arrayListOf(),
    @SerializedName("EnumStyle")
    val enumStyle: Int = 0,
    @SerializedName("RowCol")
    val rowCol: Int = 0,
    @SerializedName("Style")
    val style: Int = 0
)
