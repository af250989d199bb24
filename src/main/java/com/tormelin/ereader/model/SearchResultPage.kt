/*
 * Wraps a search result under the JSON key module for Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class SearchResultPage(
    @SerializedName("module")
    val resultInfo: SearchResult = SearchResult()
) {
}
