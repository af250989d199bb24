/*
 * Gson-mapped sign-in state: whether signing is done, whether the task is finished, and a Num
 * count, all false or zero when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookshelfSignInSignInfo(
    @SerializedName(value = "IsSigned") val isSigned: Boolean = false,
    @SerializedName(value = "IsTaskFinish") val isTaskFinish: Boolean = false,
    @SerializedName(value = "Num") val num: Int = 0
)
