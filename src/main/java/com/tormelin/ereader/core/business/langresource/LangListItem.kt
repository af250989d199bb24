/*
 * Holds one language entry, whose id and name Gson reads from LangId and LangName.
 */
package com.tormelin.ereader.core.business.langresource

import com.google.gson.annotations.SerializedName

data class LangListItem(
    @SerializedName("LangId")
    val langId: Int = 0,

    @SerializedName("LangName")
    val langName: String = "",
)
