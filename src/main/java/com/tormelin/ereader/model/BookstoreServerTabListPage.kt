/*
 * Wraps the "DataList" JSON array as the list of BookstoreServerTab entries.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookstoreServerTabListPage(
    @SerializedName("DataList")
    val tabList: ArrayList<BookstoreServerTab> = ArrayList(),
)
