/*
 * Models one chapter as parsed by Gson, which maps JSON keys through SerializedName and uses the
 * constructor defaults for absent keys. isFileExist starts false and reflects the disk only after
 * checkFileExist runs, so call that before reading the flag.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.core.business.CDConstants
import com.google.gson.annotations.SerializedName
import java.io.File

data class Chapter(
    val id: String = "",
    val name: String = "",
    val license: String = "",
    val url: String = "",
    val coin: String = "",
    @SerializedName("coin_original") val coinOriginal: String = "",
    @SerializedName("buymessagevalue") val buyMessageValue: String = "",
    @SerializedName("voice_url") val voiceUrl: String = "",
    @SerializedName("voice_length") val voiceLength: Int = 0,
    @SerializedName("volumeallindex") val volumeAllIndex: Int = 0,
    @SerializedName("itemid") val itemId: String = "",
    @SerializedName("islock") val isLock: Boolean = false,
    @SerializedName("AdModel") val AdModel: Int = 0,
    @SerializedName("LockType") val lockType: Int = 0,
    var isFileExist: Boolean = false
) {
    /**
     * Checks the disk again on every call and overwrites the flag with the result, true or false.
     */
    fun checkFileExist(folder: String) {
        // Chapter text is stored as <base dir>/download/<folder>/<id>.txt
        val path = CDConstants.baseDirPath + "/download" + "/" + folder + "/" + id + ".txt"
        isFileExist = if (path.isNotBlank()) File(path).exists() else false
    }

    // Drops a five-character prefix whose last character is a space
    fun getChapterName(): String =
        if (name.length > 5 && name.substring(0, 5)[4] == ' ') name.substring(5) else name

    /**
     * Only a license of exactly "0" counts as free; "", "00" or any other value counts as not
     * free.
     */
    fun isFree(): Boolean = license.equals("0", true)
}
