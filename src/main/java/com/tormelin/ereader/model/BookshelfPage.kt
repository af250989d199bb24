/*
 * Holds the parsed bookshelf response: the shelf books, optional ad settings and a language-switch
 * flag.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * showChangeLanguage is an Int flag, not a Boolean.
 */
data class BookshelfPage(
    @SerializedName("BookSelves")
    val shelfBookList: ArrayList<BookshelfBook> = ArrayList(),
    @SerializedName("ShelfAdInfo")
    val adConfig: BookshelfAdConfig? = null,
    @SerializedName("LangListIsShow")
    val showChangeLanguage: Int = 0
)
