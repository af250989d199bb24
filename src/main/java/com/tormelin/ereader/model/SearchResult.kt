/*
 * Holds one search response: the query name, page and record counts, the matched books and the
 * recommended books.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * If the searchBookList or topBookList key is missing, the section keeps its empty default.
 */
data class SearchResult(
    @SerializedName("searchName")
    val searchName: String = "",

    @SerializedName("pageCount")
    val pageCount: Int = 0,

    @SerializedName("recordCount")
    val recordCount: Int = 0,

    @SerializedName("searchBookList")
    val resultSection: SearchBookSection = SearchBookSection(),

    @SerializedName("topBookList")
    val recommendSection: SearchRecommendBookSection = SearchRecommendBookSection(),
)
