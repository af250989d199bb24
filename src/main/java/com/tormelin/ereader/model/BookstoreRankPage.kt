/*
 * Wraps the rank page JSON, turning its "module" array into the list of rank tabs.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookstoreRankPage(
    @SerializedName("module")
    val rankTabList: ArrayList<BookstoreRankTab> = ArrayList(),
)
