/*
 * Renders the reader's typeface picker, with colors and drawables chosen by night mode from the
 * shared ReadPageSettings. Each row shows either a preview image or the font name. It then shows
 * one of a progress view, a download button or a selected mark, chosen by download state, by
 * whether a local font file exists and by the current fontPath. Fonts with id -100 or -101 never
 * get a preview image or a download button, and their selection is judged by fontPath rules rather
 * than a file path. Download taps go to the adapter's child-click listener.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.Font
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.util.FontUtils
import com.tormelin.ereader3.R

class TypefaceSelectListAdapter :
    BaseQuickAdapter<Font, BaseViewHolder>(R.layout.typeface_list_item) {

    /**
     * Fetched on first bind. Changes to night mode or fontPath appear only when rows are bound
     * again.
     */
    val mReadBookControl: ReadPageSettings by lazy {
        ReadPageSettings.getInstance()
    }

    override fun convert(holder: BaseViewHolder, font: Font) {
        // 字体名称
        holder.setText(R.id.typefaceNameView, font.fontName)

        holder.addOnClickListener(R.id.downloadView)

        if (mReadBookControl.isNightMode) {
            holder.setTextColor(
                R.id.typefaceNameView,
                mContext.resources.getColor(R.color.main_text_night_color)
            )
            holder.setImageResource(R.id.selectedView, R.drawable.typeface_selected_night)

            holder.setTextColor(
                R.id.downloadView,
                mContext.resources.getColor(R.color.second_text_night_color)
            )
            holder.setBackgroundRes(R.id.downloadView, R.drawable.typeface_download_night_btn)

            // For other ids, night mode prefers fontImageUrlNight and falls back to fontImageUrl.
            // The name is hidden whenever an image is shown, and with no URL the name shows
            // instead. setGone(id, true) means visible.
            if (font.fontId != -100 && font.fontId != -101) {
                if (!font.fontImageUrlNight.isNullOrEmpty()) {
                    holder.setGone(R.id.typefaceNameView, false)
                    holder.setGone(R.id.typefaceImageView, true)
                    ImageLoader.loadToImageView(
                        holder.getView(R.id.typefaceImageView),
                        font.fontImageUrlNight
                    )
                } else if (!font.fontImageUrl.isNullOrEmpty()) {
                    holder.setGone(R.id.typefaceNameView, false)
                    holder.setGone(R.id.typefaceImageView, true)
                    ImageLoader.loadToImageView(
                        holder.getView(R.id.typefaceImageView),
                        font.fontImageUrl
                    )
                } else {
                    holder.setGone(R.id.typefaceNameView, true)
                    holder.setGone(R.id.typefaceImageView, false)
                }
            } else {
                holder.setGone(R.id.typefaceNameView, true)
                holder.setGone(R.id.typefaceImageView, false)
            }
        } else {
            holder.setTextColor(
                R.id.typefaceNameView,
                mContext.resources.getColor(R.color.main_text_color)
            )
            holder.setImageResource(R.id.selectedView, R.drawable.typeface_selected)

            // Day mode uses a fixed grey literal rather than a color resource, unlike the night
            // branch.
            holder.setTextColor(R.id.downloadView, Color.parseColor("#666666"))
            holder.setBackgroundRes(R.id.downloadView, R.drawable.typeface_download_btn)

            // Day mode looks only at fontImageUrl.
            if (font.fontId != -100 && font.fontId != -101) {
                if (!font.fontImageUrl.isNullOrEmpty()) {
                    holder.setGone(R.id.typefaceNameView, false)
                    holder.setGone(R.id.typefaceImageView, true)
                    ImageLoader.loadToImageView(
                        holder.getView(R.id.typefaceImageView),
                        font.fontImageUrl
                    )
                } else {
                    holder.setGone(R.id.typefaceNameView, true)
                    holder.setGone(R.id.typefaceImageView, false)
                }
            } else {
                holder.setGone(R.id.typefaceNameView, true)
                holder.setGone(R.id.typefaceImageView, false)
            }
        }

        // 字体下载中
        if (font.isDownloading) {
            holder.setGone(R.id.progressView, true)
            holder.setGone(R.id.downloadView, false)
            holder.setGone(R.id.selectedView, false)
        } else {
            holder.setGone(R.id.progressView, false)
            // 已下载本地字体
            if (font.fontId != -100 && font.fontId != -101) {
                // The download button shows only when no local file exists for fontName.
                if (FontUtils.FontFileUtil.isFontFileExists(font.fontName)) {
                    holder.setGone(R.id.downloadView, false)
                } else {
                    holder.setGone(R.id.downloadView, true)
                }
            } else {
                holder.setGone(R.id.downloadView, false)
            }
            // 显示选中状态逻辑
            // 如果是系统默认字体默认选中（mReadBookControl.fontPath为null或空字符串）
            if (
                (mReadBookControl.fontPath.isNullOrEmpty() && font.fontId == -100)
                || font.fontId == -101 && mReadBookControl.fontPath
                    .startsWith("assets://")
            ) {
                holder.setGone(R.id.selectedView, true)
            } else {
                // 当前选中字体
                if (
                    mReadBookControl.fontPath == CDConstants.baseDirPath +
                    "/fonts/" + font.fontName
                ) {
                    holder.setGone(R.id.selectedView, true)
                } else {
                    holder.setGone(R.id.selectedView, false)
                }
            }
        }
    }

    companion object
}
