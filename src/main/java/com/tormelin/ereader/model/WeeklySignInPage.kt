/*
 * Top-level weekly sign-in response joining the overall signed flag, the list of days and the list
 * of books.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Both lists start empty when built without arguments.
 */
data class WeeklySignInPage(
    @SerializedName(value = "HasSigned")
    val hasSigned: Boolean = false,
    @SerializedName(value = "Items")
    val weeklySignInItemList: ArrayList<WeeklySignInItem> = arrayListOf(),
    @SerializedName(value = "Books")
    val bookList: ArrayList<WeeklySignInBook> = arrayListOf()
)
