/*
 * Holds one bookstore index card parsed by Gson, mixing book fields with banner image, link and
 * title fields in one type.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and absent JSON keys stay
 * empty strings.
 */
data class BookstoreIndexCardData(
    @SerializedName("Author")
    val author: String = "",
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Cover")
    val cover: String = "",
    @SerializedName("Introduction")
    val introduction: String = "",
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("Img")
    val bannerImgUrl: String = "",
    @SerializedName("Url")
    val bannerActionUrl: String = "",
    @SerializedName("Title")
    val bannerTitle: String = "",
)
