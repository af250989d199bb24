/*
 * Keeps the IDs of popups already shown as one JSON array string in the local cache named "ad".
 * isPopupShown decodes the set and checks membership. markPopupShown decodes it, adds the ID and
 * writes the set back only when the ID is new. Both methods catch every exception, so a missing
 * cache or bad JSON reads as not shown, and a failed write is lost.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.ALocalCache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 记录是否被弹窗过
 */
object PopupShownRecorder {

    private const val KEY_POPUP_SHOWN_ID_LIST = "shownPopupIdList"
    /**
     * Opened again on every call; if opening fails it gives null, so the caller skips its work.
     */
    private fun cache() = try {  ALocalCache.get(CDApplication.CONTEXT, "ad") } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    fun isPopupShown(popupId: Int) : Boolean{
        try {
            cache()?.let {
                val idListStr = it.getAsString(KEY_POPUP_SHOWN_ID_LIST)
                if (idListStr.isNullOrEmpty()) {
                    return false
                }

                val idList = Gson().fromJson<HashSet<Int>>(idListStr, object : TypeToken<HashSet<Int>>(){}.type)
                if (idList.isNotEmpty()) {
                    return idList.contains(popupId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun markPopupShown(popupId: Int) {
        try {
            cache()?.let {
                val idListStr = it.getAsString(KEY_POPUP_SHOWN_ID_LIST)
                val idList: HashSet<Int>
                if (idListStr.isNullOrEmpty()) {
                    idList = HashSet()
                } else {
                    idList = Gson().fromJson<HashSet<Int>>(idListStr, object : TypeToken<HashSet<Int>>(){}.type)
                }

                if (!idList.contains(popupId)) {
                    idList.add(popupId)
                    // Saves the whole set again; a set holding 3 and 7 gains 9 and is stored with
                    // all three.
                    it.put(KEY_POPUP_SHOWN_ID_LIST, Gson().toJson(idList))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
