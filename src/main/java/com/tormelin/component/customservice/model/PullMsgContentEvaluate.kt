/*
 * One evaluation tag from a message's evaluateTags list, holding an icon, a hover icon and the
 * strings read from tagStr.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class PullMsgContentEvaluate(
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("iconUrl")
    var iconUrl: String = "",
    @SerializedName("hoverIconUrl")
    var hoverIconUrl: String = "",
    @SerializedName("tagStr")
    var tagStrList: ArrayList<String> = ArrayList()
)
