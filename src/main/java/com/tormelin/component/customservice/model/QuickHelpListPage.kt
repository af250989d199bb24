/*
 * Quick-help entries read from ProblemList, defaulting to an empty list.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class QuickHelpListPage(
    @SerializedName("ProblemList")
    val itemList: ArrayList<QuickHelpItem> = ArrayList()
)
