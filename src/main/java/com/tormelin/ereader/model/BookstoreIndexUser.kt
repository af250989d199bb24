/*
 * Maps a bookstore index user record from capitalised JSON keys via Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep zero or empty defaults; userId is a Long.
 */
data class BookstoreIndexUser(
    @SerializedName("Account")
    val account: String = "",
    @SerializedName("GainExp")
    val gainExp: Int = 0,
    @SerializedName("HeadUrl")
    val headUrl: String = "",
    @SerializedName("NickName")
    val nickName: String = "",
    @SerializedName("UserId")
    val userId: Long = 0L,
)
