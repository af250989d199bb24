/*
 * Holds one purchase-history record that Gson fills from JSON. Each @SerializedName maps a
 * capitalised JSON key onto its property.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin provides a no-argument constructor. Keys missing from
 * the JSON then keep empty strings or zero, and prices stay unparsed strings.
 */
data class PurchaseHistory(
    //在线地址
    @SerializedName("ActionUrl")
    val actionUrl :String="",
    //BookId
    @SerializedName("BookID")
    val bookID :String="",
    @SerializedName("BookName")
    val bookName :String="",
    //OrderPrice
    @SerializedName("OrderPrice")
    val orderPrice :String="",
    //购买时间
    @SerializedName("PayTime")
    val payTime :String="",
    //资源类型
    @SerializedName("ResType")
    val resType :Int=0,
    //Subname
    @SerializedName("SubName")
    val subName :String="",
    @SerializedName("ChapterIndex")
    val chapterIndex :Int=0,
    //书籍来源
    @SerializedName("BookSource")
    val bookSource :Int=0,
    @SerializedName("PriceString")
    val priceString :String = ""
){
}
