/*
 * Feeds a RecyclerView a looping strip of recommended books. getItemCount reports
 * Integer.MAX_VALUE and getItem folds any position back onto the real list with a modulo, so
 * scrolling appears to wrap around. startPosition gives a middle position that maps to the first
 * item. Item clicks go to the registered ItemClickListener with the raw virtual position, which
 * getItem turns back into a book.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.tormelin.ereader.model.EndBookRecommendBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R

class EndBookRecommendBookListAdapter : RecyclerView.Adapter<EndBookRecommendBookListAdapter.EndBookRecommendBookListViewHolder>() {

    interface ItemClickListener {

        fun onItemClick(parent: EndBookRecommendBookListAdapter, itemView: View, position: Int)

    }

    private var items = arrayListOf<EndBookRecommendBookInfo>()

    /**
     * Read only once, when the adapter is built, so a later night-mode switch only shows up in a
     * new adapter.
     */
    private val isNightMode = ReadPageSettings.getInstance().isNightMode

    private var itemClickListener: ItemClickListener? = null

    fun setItems(items: ArrayList<EndBookRecommendBookInfo>?) {
        // A null list becomes an empty one, so realCount is 0 and every getItem call returns null.
        this.items = items ?: arrayListOf()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EndBookRecommendBookListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.end_book_recommend_book_list_item, parent, false)
        return EndBookRecommendBookListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EndBookRecommendBookListViewHolder, position: Int) {
        val item = getItem(position)
        item?.let {
            holder.bind(it)
        }
    }

    override fun getItemCount(): Int {
        // This stays Integer.MAX_VALUE even when the list is empty; onBindViewHolder then binds
        // nothing because getItem returns null.
        return Integer.MAX_VALUE
    }

    val realCount get() = items.size

    // Middle of the virtually endless list, aligned to the first real item
    val startPosition: Int
        get() {
            // Needs realCount above 0, or the modulo divides by zero. With 4 items: 1073741823 % 4
            // = 3, giving 1073741820, and 1073741820 % 4 = 0, which is the first book.
            return Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % realCount
        }

    fun getItem(position: Int): EndBookRecommendBookInfo? {
        return try {
            // An empty list makes this divide by zero, and a negative position gives a negative
            // index; both are caught and return null.
            val pos = position % realCount
            items[pos]
        }catch (e: Exception) {
            null
        }
    }

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    inner class EndBookRecommendBookListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val itemContainer = itemView.findViewById<View>(R.id.bookContainer)
        private val coverView = itemView.findViewById<ImageView>(R.id.bookCoverView)
        val nameView = itemView.findViewById<TextView>(R.id.bookNameView)

        init {
            itemContainer.setOnClickListener {
                // adapterPosition is the virtual position, not the list index, so listeners
                // resolve it with getItem. A holder with no position yields -1, and getItem then
                // returns null.
                itemClickListener?.onItemClick(this@EndBookRecommendBookListAdapter, it, adapterPosition)
            }
        }

        fun bind(info: EndBookRecommendBookInfo) {
            // Stores the holder on its view, so code that only has the view can reach the holder.
            itemView.setTag(R.id.view_tag_end_book_recommend_view_holder, this)
            nameView.text = info.bookName
            if (isNightMode) {
                coverView.load(info.imgUrl) {
                    placeholder(R.drawable.default_book_cover_night_icon)
                    error(R.drawable.default_book_cover_night_icon)
                    fallback(R.drawable.default_book_cover_night_icon)
                }
                // Both branches set alpha and text colour, so a recycled holder never keeps the
                // look from its last bind.
                coverView.alpha = 0.9f
                nameView.setTextColor(Color.parseColor("#8c8c8c"))
            }else {
                coverView.load(info.imgUrl) {
                    placeholder(R.drawable.default_book_cover_icon)
                    error(R.drawable.default_book_cover_icon)
                    fallback(R.drawable.default_book_cover_icon)
                }
                coverView.alpha = 1f
                nameView.setTextColor(Color.parseColor("#333333"))
            }
        }

    }

}
