/*
 * Shows the available page background styles as circular swatches and reports taps to an optional
 * click listener. setBackgroundList replaces the whole list and rebinds every item. Each bind
 * shows either a solid colour or a loaded thumbnail image. It then outlines the swatch that
 * matches the current style in the ReadPageSettings singleton. The list, the count and the bound
 * items all come from the same backgrounds list.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import de.hdodenhof.circleimageview.CircleImageView

class ReadSettingsBackgroundListAdapter :
    RecyclerView.Adapter<ReadSettingsBackgroundListAdapter.BackgroundListViewHolder>() {

    /**
     * This list is replaced as a whole by setBackgroundList rather than edited in place.
     */
    var backgrounds: ArrayList<ReadPageColorStyle> = ArrayList()
    var selectedPosition: Int = -1
    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(adapter: ReadSettingsBackgroundListAdapter, view: View, position: Int)
    }

    fun setBackgroundList(list: ArrayList<ReadPageColorStyle>?) {
        // A null list becomes an empty one, so getItemCount returns zero and nothing is bound.
        backgrounds = list ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundListViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.pop_read_settings_choose_bg_list_item, parent, false)
        return BackgroundListViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: BackgroundListViewHolder, position: Int) {
        // getOrNull leaves the holder as it is for an out-of-range position instead of throwing.
        getItem(position)?.let {
            holder.bind(it)
        }
    }

    fun getItem(i: Int): ReadPageColorStyle? {
        return backgrounds.getOrNull(i)
    }

    override fun getItemCount(): Int {
        return backgrounds.size
    }

    inner class BackgroundListViewHolder constructor(
        view: View,
        adapter: ReadSettingsBackgroundListAdapter
    ) : RecyclerView.ViewHolder(view) {
        val icon: CircleImageView = view.findViewById(R.id.iconView)

        init {
            view.setOnClickListener {
                // adapterPosition is read at click time, so it reflects later inserts or moves.
                // While the adapter is updating it can be NO_POSITION (-1), and that value is
                // passed on unchanged.
                adapter.itemClickListener?.onItemClick(adapter, view, adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        fun bind(styleOption: ReadPageColorStyle) {
            // Clearing first stops a recycled holder from showing the previous item's image while
            // a thumbnail loads.
            icon.setImageDrawable(null)
            if (styleOption.bgIsColor()) {
                icon.setImageDrawable(
                    ColorDrawable(styleOption.bgColor)
                )
            } else {
                ImageLoader.loadToImageView(icon, styleOption.thumbnailImgUrl)
            }
            // Highlight the border of the style currently in use
            val settings = ReadPageSettings.getInstance()
            // When the current style is the same as the night style, no swatch gets a border, not
            // even the matching one. Otherwise only the swatch whose getFullId equals the current
            // style's gets the primary-colour border.
            if (settings.isCurrentSameAsNight) {
                icon.setBorderColor(itemView.context.resources.getColor(R.color.transparent))
            } else if (settings.currentStyle.getFullId() == styleOption.getFullId()) {
                icon.setBorderColor(itemView.context.resources.getColor(R.color.main_primary_color))
            } else {
                icon.setBorderColor(itemView.context.resources.getColor(R.color.transparent))
            }
        }
    }
}
