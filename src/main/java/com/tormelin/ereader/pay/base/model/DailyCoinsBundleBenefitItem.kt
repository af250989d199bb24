/*
 * Gson maps one benefit's IconUrl and Title JSON keys here; missing keys stay empty strings.
 */
package com.tormelin.ereader.pay.base.model

import com.google.gson.annotations.SerializedName

data class DailyCoinsBundleBenefitItem(

    @SerializedName("IconUrl")
    val iconUrl: String = "",

    @SerializedName("Title")
    val title: String = ""

)
