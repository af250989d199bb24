/*
 * Bookshelf ad settings parsed from JSON, plus a check that gates the remove-ads option.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class BookshelfAdConfig(
    @SerializedName("EveryNum")
    val everyNum: Int = 0,
    @SerializedName("PositionIndex")
    val positionIndex: Int = 0,
    @SerializedName("IsShowDelAd")
    val showRemoveAd: Boolean = false,
    @SerializedName("DelAdUrl")
    val removeAdUrl: String = "",
    @SerializedName("AdmobAdList")
    val admobAdList: ArrayList<BookshelfAd> = arrayListOf()
) {

    fun showRemoveAdValid(): Boolean {
        // True only when the flag is set and the URL holds non-whitespace text, so a URL of "  "
        // gives false.
        return showRemoveAd && !removeAdUrl.isNullOrBlank()
    }
}
