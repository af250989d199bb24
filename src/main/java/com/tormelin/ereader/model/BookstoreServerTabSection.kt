/*
 * Gson-mapped model of one section on a bookstore secondary tab: a title, a numeric type code, a
 * see-more text and link, its list of books, and a tracking position string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 书店二级Tab页 模块
 */
data class BookstoreServerTabSection (
    @SerializedName("ModuleTitle")
    val title:String = "",

    @SerializedName("ModuleType")
    val type:Int = -1,

    @SerializedName("SeeMoreText")
    val moreText:String = "",

    @SerializedName("SeeMoreLink")
    val moreLink:String = "",

    @SerializedName("BookInfoList")
    val bookList:ArrayList<BookstoreServerTabSectionBook> = ArrayList(),

    @SerializedName("TrackPosition")
    val cdTrackPosition:String = ""
){
    companion object{

        /**
         * -1 is also the default for type, so a section built without a type equals TYPE_NONE.
         */
        const val TYPE_NONE = -1

        const val TYPE_1 = 1

        const val TYPE_2 = 2

        const val TYPE_3 = 3
        
        const val TYPE_4 = 4
    }

}
