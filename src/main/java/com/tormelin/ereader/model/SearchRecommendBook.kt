/*
 * Describes one recommended book as Gson reads it, mapping mixed-case JSON keys onto Kotlin names
 * with empty or false defaults.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.GsonBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * isFull is read through GsonBooleanTypeAdapter instead of Gson's own boolean handling.
 */
data class SearchRecommendBook (
    @SerializedName("bookId")
    val bookId: String = "",

    @SerializedName("BookStatusTip")
    val bookStatusTip: String = "",

    @SerializedName("cover")
    val coverUrl: String = "",

    @JsonAdapter(GsonBooleanTypeAdapter::class)
    @SerializedName("isFull")
    val isFull: Boolean = false,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
)
