/*
 * Holds one server tab, with its id and name read from the JSON keys CID and CName.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookstoreServerTab(
    @SerializedName("CID")
    val id: Int = 0,

    @SerializedName("CName")
    val name: String = "",

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
)
