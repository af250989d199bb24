/*
 * One quick-help entry; isTip is read from the IsRedNotice JSON key.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class QuickHelpItem(
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("IsRedNotice")
    var isTip: Boolean = false
)
