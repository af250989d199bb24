/*
 * Gson maps the LangInfoList JSON array into a list of LangListItem entries.
 */
package com.tormelin.ereader.core.business.langresource

import com.google.gson.annotations.SerializedName

data class LangListPage(
    @SerializedName("LangInfoList")
    val langInfoList: ArrayList<LangListItem> = arrayListOf(),
)
