/*
 * Gson model for a refresh response: the "DataList" books, empty when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BookstoreIndexRefreshPage(

    @SerializedName("DataList")
    val bookList: ArrayList<BookstoreIndexSectionBook> = arrayListOf()
)
