/*
 * Records one chapter's purchase state, and whether it was unlocked normally or through an ad
 * video.
 */
package com.tormelin.ereader.model

data class LocalPurchasedChapterInfo(
    val chapterId: String,
    val type: Int, //0普通章节、1广告视频章节
    val valid: Boolean,
) {
    companion object {

        const val TYPE_NORMAL = 0
        const val TYPE_WATCH_AD = 1
    }

    /**
     * A type value other than the two constants makes both this check and isNormalChapter return
     * false.
     */
    fun isAdChapter(): Boolean {
        return type == TYPE_WATCH_AD
    }

    fun isNormalChapter(): Boolean {
        return type == TYPE_NORMAL
    }
}
