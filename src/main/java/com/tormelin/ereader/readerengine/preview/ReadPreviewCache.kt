/*
 * Keeps per-book reader preview state in memory and on disk. Book ids marked for manual buying are
 * loaded lazily from pay preferences as one comma-joined string and written back in full after
 * each change. Chapter id lists live only in an in-memory map. Preview pages are stored as Gson
 * JSON in a per-book cache directory under the base path, and the save, load and clear calls are
 * synchronized on this object.
 */
package com.tormelin.ereader.readerengine.preview

import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.sharedprefs.AppPrefs
import com.google.gson.Gson
import java.io.File

object ReadPreviewCache {
    /**
     * Empty means not yet loaded, so the first check or set call reads the preference before using
     * the list.
     */
    private val manualBuyBookIds = arrayListOf<String>()
    private val chapterIdLists = hashMapOf<String, ArrayList<String>>()

    fun isManualBuy(bookId: String): Boolean {
        if (manualBuyBookIds.isEmpty()) {
            val str = AppPrefs.payPrefs.getString("manualBuyBookIdList", "")
            // Splitting an empty string gives one empty element, so this check passes and the list
            // is non-empty after the first load.
            str.split(",").let {
                if (it.isNotEmpty()) {
                    manualBuyBookIds.addAll(it)
                }
            }
        }
        return manualBuyBookIds.contains(bookId)
    }

    fun setManualBuy(bookId: String, manualBuy: Boolean) {
        if (manualBuyBookIds.isEmpty()) {
            val str = AppPrefs.payPrefs.getString("manualBuyBookIdList", "")
            str.split(",").let {
                if (it.isNotEmpty()) {
                    manualBuyBookIds.addAll(it)
                }
            }
        }
        if (manualBuy && !manualBuyBookIds.contains(bookId)) {
            manualBuyBookIds.add(bookId)
        } else if (!manualBuy && manualBuyBookIds.contains(bookId)) {
            manualBuyBookIds.remove(bookId)
        }

        // The whole list is rewritten on every call, even when nothing changed.
        val value = manualBuyBookIds.joinToString(",")
        AppPrefs.payPrefs.putString("manualBuyBookIdList", value)
    }


    fun getChapterIdList(bookId: String): ArrayList<String> {
        // getOrPut stores the new list, so later adds through addChapterId change the stored list.
        return chapterIdLists.getOrPut(bookId) {
            arrayListOf()
        }
    }

    fun setChapterIdList(bookId: String, chapterIdList: ArrayList<String>) {
        // Stores the caller's list itself, so later changes to it show up here.
        chapterIdLists[bookId] = chapterIdList
    }

    fun addChapterId(bookId: String, chapterId: String) {
        val list = getChapterIdList(bookId)
        list.add(chapterId)
    }

    fun hasChapterId(bookId: String, chapterId: String): Boolean {
        getChapterIdList(bookId).apply {
            return contains(chapterId)
        }
    }

    @Synchronized
    fun savePreview(bookId: String, chapterId: String, chapterPreviewPage: ChapterPreviewPage) {
        val path = CDConstants.baseDirPath + "/preview/" + bookId
        val aLocalCache = ALocalCache.get(File(File(path).absolutePath))
        // Nothing is saved when ALocalCache.get returns null.
        aLocalCache?.put(chapterId, Gson().toJson(chapterPreviewPage), 60)
    }

    @Synchronized
    fun loadPreview(bookId: String, chapterId: String): ChapterPreviewPage? {
        val path = CDConstants.baseDirPath + "/preview/" + bookId
        val aCache = ALocalCache.get(File(File(path).absolutePath))
        // A missing entry, a null cache or bad JSON all end as null.
        return try {
            Gson().fromJson(
                aCache?.getAsString(chapterId),
                ChapterPreviewPage::class.java
            )
        } catch (e: Throwable) {
            null
        }
    }

    @Synchronized
    fun clearPreview(bookId: String) {
        val path = CDConstants.baseDirPath + "/preview/" + bookId
        val aCache = ALocalCache.get(File(File(path).absolutePath))
        aCache?.clear()
    }
}
