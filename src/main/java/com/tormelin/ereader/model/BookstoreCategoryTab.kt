/*
 * Gson model for one category tab, holding its BookstoreCategory items; each field has a default,
 * so a missing key leaves zero or empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The total is read as given and is not checked against the size of itemList.
 */
data class BookstoreCategoryTab(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("itemList")
    val itemList: ArrayList<BookstoreCategory> = arrayListOf(),

    @SerializedName("name")
    val name: String = "",

    @SerializedName("total")
    val total: Int = 0,

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
)
