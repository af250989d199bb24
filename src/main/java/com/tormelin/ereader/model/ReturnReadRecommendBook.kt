/*
 * Describes one recommended book parsed from JSON. The two Href keys map to readBookNdActionStr
 * and bookDetailNdStringStr, stored unparsed as strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReturnReadRecommendBook(
    @SerializedName("BookId") val bookId: String = "",
    @SerializedName("BookName") val bookName: String = "",
    @SerializedName("AuthorName") val authorName: String = "",
    @SerializedName("ImgUrl") val bookCoverUrl: String = "",
    @SerializedName("Introduce") val bookDesc: String = "",
    @SerializedName("ReadOnlineHref") val readBookNdActionStr: String = "",
    @SerializedName("BookDetailsHref") val bookDetailNdStringStr: String = ""
)
