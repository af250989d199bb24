/*
 * Supplies an endlessly looping RecyclerView of bookstore section books: the item count is fixed
 * at Int.MAX_VALUE and every position is folded onto the item list by modulo. setItems swaps the
 * data and redraws. Each holder shows an optional tip and loads the cover with Coil, and clicks
 * pass the raw looping position to the listener, which resolves it through getItem.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class BookstoreIndexType1Adapter : RecyclerView.Adapter<BookstoreIndexType1Adapter.BookstoreIndexType1ViewHolder>() {

    private var items: ArrayList<BookstoreIndexSectionBook> = arrayListOf()
    private var clickListener: OnItemClickListener? = null

    fun setItems(items: ArrayList<BookstoreIndexSectionBook>?) {
        this.items = items ?: arrayListOf()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Fixed regardless of items, so scrolling never reaches an end; with no items, rows are
        // created but stay unbound.
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookstoreIndexType1ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bookstore_index_item_type_1_list_item, parent, false)
        return BookstoreIndexType1ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BookstoreIndexType1ViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    fun setClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    fun getBookCount(): Int {
        return items.size
    }

    fun getItem(position: Int): BookstoreIndexSectionBook? {
        return try {
            // Example with 4 items: position 10 gives index 2. An empty list divides by zero, and
            // a negative position such as RecyclerView.NO_POSITION indexes below zero; both throw,
            // are caught, and return null.
            return items[position % getBookCount()]
        } catch (e: Exception) {
            null
        }
    }

    inner class BookstoreIndexType1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val container: View = itemView.findViewById(R.id.bookContainer)
        val coverView: ImageView = itemView.findViewById(R.id.bookCoverView)
        val tipView: TextView = itemView.findViewById(R.id.tipView)

        init {
            container.setOnClickListener { view ->
                clickListener?.onItemClick(this@BookstoreIndexType1Adapter, view, adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        fun bind(item: BookstoreIndexSectionBook) {

            itemView.setTag(R.id.view_tag_bookstore_index_type1_view_holder, this)
            // The second tag stores the bound item, so code holding only the view can read which
            // book it shows.
            itemView.setTag(R.id.view_tag_bookstore_index_item, item)

            if (item.tip.isNullOrBlank()) {
                // A null and a blank tip both count as no tip. INVISIBLE rather than GONE keeps
                // the tip's space in the layout.
                tipView.visibility = View.INVISIBLE
            } else {
                tipView.visibility = View.VISIBLE
                tipView.text = item.tip
            }

            val imageLoader = coverView.context.imageLoader
            val request = ImageRequest.Builder(coverView.context).also { builder ->
                builder.data(item.coverUrl)
                builder.target(coverView)
                builder.placeholder(R.drawable.default_book_cover_icon)
                builder.error(R.drawable.default_book_cover_icon)
                builder.fallback(R.drawable.default_book_cover_icon)
            }.build()
            imageLoader.enqueue(request)
        }

    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BookstoreIndexType1Adapter, view: View, position: Int)
    }

}
