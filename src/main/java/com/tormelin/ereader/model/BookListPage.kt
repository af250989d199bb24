/*
 * Wraps a book list under the JSON key "module" and defaults to an empty BookListDetail.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookListPage(
    @SerializedName("module")
    val listDetail: BookListDetail = BookListDetail()
)
