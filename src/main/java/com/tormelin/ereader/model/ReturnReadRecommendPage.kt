/*
 * Wraps recommended books with an interval and show flag, and judges the page usable from its
 * first book.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReturnReadRecommendPage(
    @SerializedName("Books") var bookList: ArrayList<ReturnReadRecommendBook> = arrayListOf(),
    @SerializedName("IntervalTime") val intervalTime: Long = 0,
    @SerializedName("IsShow") val isShow: Boolean = true
) {
    /**
     * Only index 0 is checked, so books [BookId "", BookId "7"] give false, and an empty list
     * gives false.
     */
    fun isValid(): Boolean = if (bookList.size > 0) {
        !bookList[0].bookId.isNullOrBlank()
    } else {
        false
    }
}
