/*
 * Binds a book's chapter list, showing each chapter's name and a status in the price view:
 * downloaded, free, purchased, a lock, or blank, plus a member icon for paid chapters whose
 * lockType is 1. Row order follows the reversed flag: setChapters keeps the given order when it is
 * true and flips it when false, and toggleOrder flips both the stored rows and the flag. Purchase
 * records given to addPurchasedChapters are matched to chapters by id while binding. Night
 * drawables and colours apply only when the constructor flag and the shared ReadPageSettings night
 * mode are both on.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R

class ChapterListAdapter constructor(private val nightMode:Boolean = false) :
    BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.chapter_list_item) {

    private val readBookControl by lazy { ReadPageSettings.getInstance() }
    /**
     * headerCount and footerCount are set from outside and used only to pick the highlighted row
     * in convert.
     */
    var headerCount = 0

    var footerCount = 0
    var selectedPosition = 0
    // 顺序，默认为逆序：true
    private var reversed = true

    /**
     * Replaced as a whole by addPurchasedChapters and scanned by findPurchasedInfo.
     */
    private var purchasedChapters = ArrayList<LocalPurchasedChapterInfo>()

    /**
     * Returns the same flag as isReversed.
     */
    fun getReversed(): Boolean {
        return reversed
    }

    val isReversed: Boolean
        get() = reversed

    /** Index of the chapter being read, in the whole book, and the page of chapters on show. */
    var currentChapterPosition = 0
    /**
     * Writable only through updatePageIndex; neither it nor currentChapterPosition is read within
     * this adapter.
     */
    var pageIndex = 0
        private set

    fun updatePageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    /**
     * toMutableList copies the input, so the caller's list is not reordered. The copy is reversed
     * only when reversed is false, and the adapter then holds the copy.
     */
    fun setChapters(data: ArrayList<Chapter>) {
        val list = data.toMutableList()
        if (!reversed) {
            list.reverse()
        }
        setNewData(list)
    }

    fun addPurchasedChapters(list: ArrayList<LocalPurchasedChapterInfo>) {
        // An empty list leaves earlier purchase records in place instead of clearing them.
        if(list.isEmpty()){
            return
        }
        purchasedChapters.clear()
        purchasedChapters.addAll(list)
        notifyDataSetChanged()
    }

    fun toggleOrder() {
        // Reverses the rows in place. With no rows nothing changes, not even the flag, so a later
        // setChapters still follows the old setting.
        if (data.isNotEmpty()) {
            data.reverse()
            notifyDataSetChanged()
            reversed = !reversed
        }
    }

    override fun convert(holder: BaseViewHolder, item: Chapter) {
        if(nightMode && readBookControl.isNightMode) {
            val nameTextColorList = mContext.resources.getColorStateList(R.color.chapter_name_text_night_color)
            holder.getView<TextView>(R.id.chapterNameView).setTextColor(nameTextColorList)
            holder.setTextColor(R.id.chapterPriceView,mContext.resources.getColor(R.color.main_text_night_color))
            holder.setImageResource(R.id.svipIconView,R.drawable.chapter_list_svip_night_icon)
        } else {
            val nameTextColorList = mContext.resources.getColorStateList(R.color.chapter_name_text_color)
            holder.getView<TextView>(R.id.chapterNameView).setTextColor(nameTextColorList)
            holder.setTextColor(R.id.chapterPriceView,mContext.resources.getColor(R.color.second_text_color))
            holder.setImageResource(R.id.svipIconView,R.drawable.chapter_list_svip_icon)
        }
        holder.setText(R.id.chapterNameView, item.getChapterName())
        // Highlights one end of the list, and only when selectedPosition equals headerCount. With
        // both counts 0 and 10 chapters, row 0 is marked when reversed and row 9 when not.
        val isSelect = selectedPosition == headerCount && ((reversed && holder.adapterPosition == footerCount) || (!reversed && holder.adapterPosition == data.size - footerCount - 1))
        holder.getView<TextView>(R.id.chapterNameView).isSelected = isSelect
        // Free chapters clear the price background (resource 0 removes it) and show downloaded or
        // free depending on whether the file exists.
        if (item.isFree()) {
            holder.setBackgroundRes(R.id.chapterPriceView,0)
            if(item.isFileExist){
                holder.setText(R.id.chapterPriceView, R.string.already_download)
            } else {
                holder.setText(R.id.chapterPriceView, R.string.chapter_free)
            }
            //免费章节不显示会员标签
            holder.setGone(R.id.svipIconView,false)
        } else {
            val purchaseChapterInfo = findPurchasedInfo(item.id)
            if (purchaseChapterInfo != null) {
                // Normal purchases, and ad purchases that are still valid, show downloaded or
                // purchased. An ad purchase no longer valid shows empty text over an invalid-lock
                // drawable, and any other record type shows downloaded or nothing.
                if (purchaseChapterInfo.isNormalChapter()) {
                    if (item.isFileExist) {
                        holder.setText(R.id.chapterPriceView, R.string.already_download)
                        holder.setBackgroundRes(R.id.chapterPriceView,0)
                    } else {
                        holder.setText(R.id.chapterPriceView, R.string.already_purchased)
                        holder.setBackgroundRes(R.id.chapterPriceView,0)
                    }
                } else if (purchaseChapterInfo.isAdChapter()) {
                    if (purchaseChapterInfo.valid) {
                        if (item.isFileExist) {
                            holder.setText(R.id.chapterPriceView, R.string.already_download)
                            holder.setBackgroundRes(R.id.chapterPriceView,0)
                        } else {
                            holder.setText(R.id.chapterPriceView, R.string.already_purchased)
                            holder.setBackgroundRes(R.id.chapterPriceView,0)
                        }
                    } else {
                        holder.setText(R.id.chapterPriceView, "")
                        if(nightMode && readBookControl.isNightMode){
                            holder.setBackgroundRes(R.id.chapterPriceView,R.drawable.chapter_list_ad_chapter_invalid_lock_night)
                        } else {
                            holder.setBackgroundRes(R.id.chapterPriceView,R.drawable.chapter_list_ad_chapter_invalid_lock)
                        }
                    }
                } else {
                    if (item.isFileExist) {
                        holder.setText(R.id.chapterPriceView, R.string.already_download)
                        holder.setBackgroundRes(R.id.chapterPriceView,0)
                    } else {
                        holder.setText(R.id.chapterPriceView, "")
                        holder.setBackgroundRes(R.id.chapterPriceView,0)
                    }
                }
            } else {
                // With no matching record, a chapter whose file is missing shows the lock drawable
                // unless coin is the string "0", which leaves the view blank.
                if (item.isFileExist) {
                    holder.setText(R.id.chapterPriceView, R.string.already_download)
                    holder.setBackgroundRes(R.id.chapterPriceView,0)
                } else {
                    if (item.coin != "0") {
                        holder.setText(R.id.chapterPriceView, "")
                        if(nightMode && readBookControl.isNightMode){
                            holder.setBackgroundRes(R.id.chapterPriceView,R.drawable.chapter_lock_night)
                        } else {
                            holder.setBackgroundRes(R.id.chapterPriceView,R.drawable.chapter_lock)
                        }
                    } else {
                        holder.setText(R.id.chapterPriceView, "")
                        holder.setBackgroundRes(R.id.chapterPriceView,0)
                    }
                }
            }
            // Only lockType 1 shows the member icon on paid chapters; free chapters already hid it
            // above.
            if(item.lockType == 1){
                if(nightMode && readBookControl.isNightMode){
                    holder.setImageResource(R.id.svipIconView,R.drawable.chapter_list_svip_night_icon)
                } else {
                    holder.setImageResource(R.id.svipIconView,R.drawable.chapter_list_svip_icon)
                }
                holder.setGone(R.id.svipIconView,true)
            } else {
                holder.setGone(R.id.svipIconView,false)
            }
        }
    }

    /**
     * A linear scan that returns the first record whose chapterId equals cid, or null when none
     * does. With duplicate ids, the earliest record wins.
     */
    private fun findPurchasedInfo(cid: String): LocalPurchasedChapterInfo? {
        purchasedChapters.forEach {
            if (cid == it.chapterId) {
                return it
            }
        }
        return null
    }
}
