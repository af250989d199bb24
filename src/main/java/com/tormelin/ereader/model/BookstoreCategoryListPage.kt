/*
 * Gson target for a category page; a missing "module" key yields an empty tab list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookstoreCategoryListPage(
    @SerializedName("module")
    val categoryTabList: ArrayList<BookstoreCategoryTab> = arrayListOf()
)
