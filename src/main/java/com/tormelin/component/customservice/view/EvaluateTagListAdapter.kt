/*
 * Binds a list of PullMsgContentEvaluate entries to tag rows and keeps one row selected. Each row
 * shows the entry's name and an icon picked by its type. A click in TagViewHolder stores the row's
 * position in the adapter, reports that entry's type through OnItemClickListener, then rebinds
 * every row so only the chosen one is marked selected.
 */
package com.tormelin.component.customservice.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.model.PullMsgContentEvaluate
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

internal class EvaluateTagListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers may replace or change this list, but the adapter does not notify itself, so a
     * refresh call must follow any change.
     */
    var items = ArrayList<PullMsgContentEvaluate>()

    /**
     * Index of the chosen row. -1 matches no position, so no row is selected until the first
     * click.
     */
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.cdc_cs_evaluate_tag_item, parent, false)
        return TagViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TagViewHolder
        val pullMsgContentEvaluate = items[position]
        // Compares the holder's current adapter position with the index that the click handler
        // stored.
        val isSelected = holder.adapterPosition == holder.adapter.selectedPosition
        holder.itemView.isSelected = isSelected
        holder.contentView.text = pullMsgContentEvaluate.name
        // Types 1, 2 and 3 each map to their own icon drawable.
        when (pullMsgContentEvaluate.type) {
            1 -> {
                holder.iconView.setImageResource(R.drawable.cdc_cs_evaluate_delighted_icon)
            }

            2 -> {
                holder.iconView.setImageResource(R.drawable.cdc_cs_evaluate_satisfied_icon)

            }

            3 -> {
                holder.iconView.setImageResource(R.drawable.cdc_cs_evaluate_disappointed_icon)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(selectedType: Int)
    }

    /**
     * Holds the adapter so a click can update selectedPosition, read items and reach the adapter's
     * private listener.
     */
    internal class TagViewHolder(itemView: View, val adapter: EvaluateTagListAdapter) : RecyclerView.ViewHolder(itemView) {

        val iconView = itemView.findViewById<ImageView>(R.id.iconView)
        val contentView = itemView.findViewById<TextView>(R.id.contentView)

        init {
            itemView.setOnClickListener { view ->
                val position = adapterPosition
                // NO_POSITION means the row was removed, or the data changed before the next
                // layout. Such a click changes nothing apart from the tracking call below.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.selectedPosition = position
                    adapter.onItemClickListener?.onItemClick(adapter.items[position].type)
                    // The old selected index is not kept, so a full refresh is used to make every
                    // row rebind and drop its stale selected state.
                    adapter.notifyDataSetChanged()
                }
                // Reports every click to the Sensors Data analytics SDK, including clicks skipped
                // by the position check.
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }

}
